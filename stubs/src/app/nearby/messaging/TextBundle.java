// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 1 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class TextBundle {
    public static final Parcelable.Creator<TextBundle> CREATOR = new TypedParcelCreator(1);

    public TextBundle(String text, int mode, ScanSettingsBundle mscan, ExtraBundle mextra) {
    }
}
