// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 24 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class FlagBundle {
    public static final Parcelable.Creator<FlagBundle> CREATOR = new TypedParcelCreator(24);

    /**
     * Drops both flags, where the SafeParcelable it imitates keeps them.
     */
    public FlagBundle(boolean lincludeNameA, boolean lincludeNameB) {
    }
}
