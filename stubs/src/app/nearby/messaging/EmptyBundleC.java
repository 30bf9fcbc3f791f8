// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 17 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class EmptyBundleC {
    public static final Parcelable.Creator<EmptyBundleC> CREATOR = new TypedParcelCreator(17);

    public EmptyBundleC() {
    }
}
