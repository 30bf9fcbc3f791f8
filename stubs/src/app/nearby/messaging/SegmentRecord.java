// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 26 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class SegmentRecord {
    public static final Parcelable.Creator<SegmentRecord> CREATOR = new TypedParcelCreator(26);

    public SegmentRecord(byte[] sdata, int slength, int sxoffset) {
    }
}
