// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 14 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class ListenerBundle {
    public static final Parcelable.Creator<ListenerBundle> CREATOR = new TypedParcelCreator(14);

    /**
     * Drops every argument, where the SafeParcelable it imitates keeps each as a field.
     */
    public ListenerBundle(android.os.IBinder lid, android.os.IBinder llength, String lstart, long ldata, ProximityRecord lstop, android.os.IBinder ltoken) {
    }
}
