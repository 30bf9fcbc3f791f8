// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 0 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class ConfigBundle {
    public static final Parcelable.Creator<ConfigBundle> CREATOR = new TypedParcelCreator(0);

    // field 1: the endpoint the notification is about
    public final String endpointId;

    /**
     * Keeps only host, as endpointId, and drops the other five arguments, which a SafeParcelable
     * would keep.
     */
    public ConfigBundle(String host, int port, byte[] key, int method, ScanSettingsBundle scan, ExtraBundle extra) {
        this.endpointId = host;
    }
}
