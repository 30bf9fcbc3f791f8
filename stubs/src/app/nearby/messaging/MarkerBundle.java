// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 4 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class MarkerBundle {
    public static final Parcelable.Creator<MarkerBundle> CREATOR = new TypedParcelCreator(4);

    /**
     * Drops every argument, where the SafeParcelable it imitates keeps each.
     */
    public MarkerBundle(String name, int state, ExtraBundle mxdata) {
    }
}
