// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 2 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class LinkBundle {
    public static final Parcelable.Creator<LinkBundle> CREATOR = new TypedParcelCreator(2);

    /**
     * Drops every argument, where the SafeParcelable it imitates keeps each as a field.
     */
    public LinkBundle(String link, int length, RangeConfig range, int txd, ExtraBundle lextra) {
    }
}
