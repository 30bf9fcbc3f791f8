// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type default allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class RawRecord {
    public static final Parcelable.Creator<RawRecord> CREATOR = new TypedParcelCreator(-1);

    public RawRecord(byte[] rawdata, byte[] ssettings, byte[] stoken, byte[] scdata2, byte[] symessage) {
    }
}
