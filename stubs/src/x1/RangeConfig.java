// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 25 allocates it.
package x1;

import android.os.Parcelable;

public final class RangeConfig {
    public static final Parcelable.Creator<RangeConfig> CREATOR = new app.nearby.messaging.TypedParcelCreator(25);

    public RangeConfig(int minA, int minB, int minC, boolean minD) {
    }
}
