// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 23 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class LevelHolder {
    public static final Parcelable.Creator<LevelHolder> CREATOR = new TypedParcelCreator(23);

    /**
     * Drops its argument, where the SafeParcelable it imitates keeps it as a field.
     */
    public LevelHolder(int lconnectable) {
    }
}
