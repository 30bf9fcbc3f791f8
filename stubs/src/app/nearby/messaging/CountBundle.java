// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 8 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class CountBundle {
    public static final Parcelable.Creator<CountBundle> CREATOR = new TypedParcelCreator(8);

    /**
     * Drops its argument, where the SafeParcelable it imitates keeps it as a field.
     */
    public CountBundle(int count) {
    }
}
