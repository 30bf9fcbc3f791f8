// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 22 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class ScanSettingsBundle {
    public static final Parcelable.Creator<ScanSettingsBundle> CREATOR = new TypedParcelCreator(22);

    public ScanSettingsBundle(long settingsA, String settingsB, int settingsC, String settingsD, long settingsE, String settingsF, byte[] settingsG, byte[] settingsH, java.util.ArrayList<IdHolder> settingsI, int settingsJ, byte[] settingsK, FilterBundle settingsL, int settingsM, int settingsN, String settingsO) {
    }
}
