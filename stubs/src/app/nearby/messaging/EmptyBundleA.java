// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 15 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class EmptyBundleA {
    public static final Parcelable.Creator<EmptyBundleA> CREATOR = new TypedParcelCreator(15);

    public EmptyBundleA() {
    }
}
