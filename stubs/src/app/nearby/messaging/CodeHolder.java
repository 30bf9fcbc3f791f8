// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 20 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class CodeHolder {
    public static final Parcelable.Creator<CodeHolder> CREATOR = new TypedParcelCreator(20);

    /**
     * Drops its argument, where the SafeParcelable it imitates keeps it as a field.
     */
    public CodeHolder(int cstatus) {
    }
}
