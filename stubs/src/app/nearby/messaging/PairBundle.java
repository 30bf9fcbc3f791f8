// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 7 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class PairBundle {
    public static final Parcelable.Creator<PairBundle> CREATOR = new TypedParcelCreator(7);

    /**
     * Drops both arguments, where the SafeParcelable it imitates keeps them.
     */
    public PairBundle(int code, String key2) {
    }
}
