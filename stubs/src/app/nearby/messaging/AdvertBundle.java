// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 13 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class AdvertBundle {
    public static final Parcelable.Creator<AdvertBundle> CREATOR = new TypedParcelCreator(13);

    /**
     * Drops every argument, where the SafeParcelable it imitates keeps each as a field.
     */
    public AdvertBundle(android.os.IBinder astart, android.os.IBinder alength, String aid, String astop, long adata, ScanRecord atoken, android.os.IBinder aposition, byte[] amime) {
    }
}
