// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 5 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class SessionBundle {
    public static final Parcelable.Creator<SessionBundle> CREATOR = new TypedParcelCreator(5);

    // field 1: the endpoint the notification is about
    public final String endpointId;

    public SessionBundle(String publicKey, TransferBundle serviceData, boolean includeTxPower, int txPower, ScanSettingsBundle advertising, ExtraBundle sxdata) {
        this.endpointId = publicKey;
    }
}
