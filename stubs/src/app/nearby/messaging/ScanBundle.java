// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 6 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class ScanBundle {
    public static final Parcelable.Creator<ScanBundle> CREATOR = new TypedParcelCreator(6);

    public ScanBundle(String id, BeaconRecord callback, int result, ScanSettingsBundle failure, ExtraBundle sbextra) {
    }
}
