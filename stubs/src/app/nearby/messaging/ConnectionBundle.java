// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 11 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class ConnectionBundle {
    public static final Parcelable.Creator<ConnectionBundle> CREATOR = new TypedParcelCreator(11);

    /**
     * Drops all fourteen arguments, where the SafeParcelable it imitates keeps each as a field.
     */
    public ConnectionBundle(android.os.IBinder cttoken, android.os.IBinder cturi, android.os.IBinder ctuuid, String ctfilename, String ctmime, byte[] ctlength, android.os.IBinder ctid, byte[] ctmax, AdvertRecord ctdata, int ctposition, ScanSettingsBundle ctfiledata, ExtraBundle cttype, byte[] ctstreaming, String ctholder) {
    }
}
