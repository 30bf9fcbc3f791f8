// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): only its CREATOR is named, by TypedParcelCreator; nothing reads one here.
package app.nearby.messaging;

import android.os.Parcelable;

public final class EntryRecord {
    /**
     * Null here, where a SafeParcelable's CREATOR is a working creator.
     */
    public static final Parcelable.Creator<EntryRecord> CREATOR = null;
}
