// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type default allocates it.
package x1;

import android.os.Parcelable;

public final class RawRecord {
    public static final Parcelable.Creator<RawRecord> CREATOR = new app.nearby.messaging.TypedParcelCreator(-1);

    public RawRecord(byte[] rawdata, byte[] ssettings, byte[] stoken, byte[] scdata2, byte[] symessage) {
    }
}
