// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 19 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class FilterBundle {
    public static final Parcelable.Creator<FilterBundle> CREATOR = new TypedParcelCreator(19);

    /**
     * Drops all nine arguments, where the SafeParcelable it imitates keeps each as a field.
     */
    public FilterBundle(LevelHolder level, TokenBundle pin, byte[] ftoken, boolean strength, java.util.ArrayList<RawRecord> payloadsA, java.util.ArrayList<ChunkRecord> payloadsB, java.util.ArrayList<EntryRecord> payloadsC, FlagBundle callbackA, CodeHolder callbackB) {
    }
}
