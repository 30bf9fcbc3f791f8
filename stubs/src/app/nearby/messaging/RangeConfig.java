// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 25 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class RangeConfig {
    public static final Parcelable.Creator<RangeConfig> CREATOR = new TypedParcelCreator(25);

    public RangeConfig(int minA, int minB, int minC, boolean minD) {
    }
}
