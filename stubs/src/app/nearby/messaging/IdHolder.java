// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 21 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class IdHolder {
    public static final Parcelable.Creator<IdHolder> CREATOR = new TypedParcelCreator(21);

    /**
     * Drops its argument, where the SafeParcelable it imitates keeps it as a field.
     */
    public IdHolder(int iid) {
    }
}
