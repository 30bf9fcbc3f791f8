// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 12 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class ServiceBundle {
    public static final Parcelable.Creator<ServiceBundle> CREATOR = new TypedParcelCreator(12);

    public ServiceBundle(android.os.IBinder stid, String[] stdata, TransferBundle sttoken, boolean sturi, int stuuid, ScanSettingsBundle stfilename, ExtraBundle stmime) {
    }
}
