// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 18 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class TokenBundle {
    public static final Parcelable.Creator<TokenBundle> CREATOR = new TypedParcelCreator(18);

    public TokenBundle(String token) {
    }
}
