// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 16 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class EmptyBundleB {
    public static final Parcelable.Creator<EmptyBundleB> CREATOR = new TypedParcelCreator(16);

    public EmptyBundleB() {
    }
}
