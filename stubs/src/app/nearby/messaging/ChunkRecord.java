// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 27 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class ChunkRecord {
    public static final Parcelable.Creator<ChunkRecord> CREATOR = new TypedParcelCreator(27);

    /**
     * Drops every argument, where the SafeParcelable it imitates keeps each as a field.
     */
    public ChunkRecord(byte[] chsettings, byte[] chmin, byte[] chlength, byte[] chdata) {
    }
}
