// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 28 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class ScanRecord {
    public static final Parcelable.Creator<ScanRecord> CREATOR = new TypedParcelCreator(28);

    /**
     * Ignores every argument and keeps no field, unlike a SafeParcelable constructor, which stores
     * them.
     */
    public ScanRecord(SettingsRecord scsettings, boolean scA, boolean scB, boolean scC, boolean scD, byte[] scmin, boolean scE, android.os.ParcelUuid sclength, boolean scF, boolean scG, boolean scH, boolean scI, boolean scJ, boolean scK, int sctoken, int scposition, byte[] scmime, long scdata, SegmentRecord[] scdevice, boolean scL, boolean scM, boolean scN, boolean scO, int[] sclevel, int[] scresults, boolean scP, int scbuffer, byte[] scerror, boolean scQ, int sccallback, boolean scR, boolean scS, boolean scT, boolean scU) {
    }
}
