// Stands in for the Near crypto's store of peers' public keys (PayloadRouter and BleMeshManager, on a
// "hello"/"friend" packet): SharedPreferences "baobab_near_crypto", key "peer_pub_" + userId, value the peer's
// X.509 P-256 public key in Base64; null removes it. The first key stored for a user id is kept: a later hello
// under that id neither replaces nor removes it.
package app.nearby.messaging;

import android.content.Context;

public final class PeerKeyStore {
    public static final String PREFS = "baobab_near_crypto";
    public static final String PEER_KEY_PREFIX = "peer_pub_";

    private PeerKeyStore() {
    }

    public static void savePublicKey(Context context, String userId, String publicKeyX509B64) {
        if (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(PEER_KEY_PREFIX + userId)) {
            return;
        }
        if (publicKeyX509B64 == null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PEER_KEY_PREFIX + userId).apply();
        } else {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PEER_KEY_PREFIX + userId, publicKeyX509B64).apply();
        }
    }
}
