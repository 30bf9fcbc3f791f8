// Stands in for two things merged under this name: Guava's Preconditions (not served; ImmutableSubList calls
// checkElementIndex/checkPositionIndexes, handed on to java.util.Objects) and the Near crypto's store of peers'
// public keys (PayloadRouter, on a "hello"/"friend" packet): SharedPreferences "baobab_near_crypto",
// key "peer_pub_" + userId, value the peer's X.509 P-256 public key in Base64; null removes it. The
// first key stored for a user id is kept: a later hello under that id neither replaces nor removes it.
package r1;

import android.content.Context;

import java.util.Objects;

public final class AppPrefs {
    public static final String PREFS = "baobab_near_crypto";
    public static final String PEER_KEY_PREFIX = "peer_pub_";

    private AppPrefs() {
    }

    public static int checkElementIndex(int index, int size) {
        return Objects.checkIndex(index, size);
    }

    public static void checkPositionIndexes(int start, int end, int size) {
        Objects.checkFromToIndex(start, end, size);
    }

    public static void savePublicKey(Context context, String userId, String publicKeyX509B64) {
        if (context.getSharedPreferences(PREFS, 0).contains(PEER_KEY_PREFIX + userId)) {
            return;
        }
        if (publicKeyX509B64 == null) {
            context.getSharedPreferences(PREFS, 0).edit().remove(PEER_KEY_PREFIX + userId).apply();
        } else {
            context.getSharedPreferences(PREFS, 0).edit().putString(PEER_KEY_PREFIX + userId, publicKeyX509B64).apply();
        }
    }
}
