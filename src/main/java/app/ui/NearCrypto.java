/*
 * Gives each device a long-lived P-256 key pair and uses it to encrypt one JSON message at a time
 * for one peer. prepare must run before open can succeed, because open reads the private key that
 * prepare stores. seal only needs the peer's public key, already saved under the peer prefix. seal
 * and open both derive the AES key through sharedKey, so the two sides reach the same key from
 * opposite halves of the two key pairs. Every failure inside seal and open becomes null instead of
 * an exception.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Near's end-to-end sealing of radio messages. Each device keeps a P-256 key pair in the prefs
 * "baobab_near_crypto" ("p256_pub_x509" = Base64 X.509 public key, sent in every "hello";
 * "p256_priv_pkcs8" = Base64 PKCS#8 private key). Peers' public keys are stored there as
 * "peer_pub_" + userId (PeerKeyStore.savePublicKey, on "hello").
 * A sealed packet is {t:"sealed", to, from, epk, iv, ct}: an ephemeral P-256 key (epk, X.509), ECDH
 * with the recipient's key, SHA-256 of the shared secret as AES-256-GCM key, ct = the inner JSON.
 */
public final class NearCrypto {
    public static final String PREFS = "baobab_near_crypto";
    public static final String PUBLIC_KEY = "p256_pub_x509";
    public static final String PRIVATE_KEY = "p256_priv_pkcs8";
    public static final String PEER_KEY_PREFIX = "peer_pub_";

    private static final SecureRandom RANDOM = new SecureRandom();

    private NearCrypto() {
    }

    /** Creates and stores this device's key pair once. */
    public static synchronized void prepare(Context context) {
        // MODE_PRIVATE limits the prefs file to this app.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String pub = prefs.getString(PUBLIC_KEY, "");
        String priv = prefs.getString(PRIVATE_KEY, "");
        // Generation is skipped only when both entries are present. If just one is, a fresh pair
        // overwrites both, so the stored halves always belong together.
        if (pub != null && !pub.isEmpty() && priv != null && !priv.isEmpty()) {
            return;
        }
        try {
            KeyPair pair = newKeyPair();
            // commit writes synchronously, so the keys are stored when prepare returns. The
            // synchronized method keeps two callers from generating and storing two different
            // pairs.
            prefs.edit()
                    .putString(PUBLIC_KEY, encode(pair.getPublic().getEncoded()))
                    .putString(PRIVATE_KEY, encode(pair.getPrivate().getEncoded()))
                    .commit();
        } catch (Exception e) {
            throw new IllegalStateException("P-256 key generation failed", e);
        }
    }

    /** Seals inner for the peer toUserId, or returns null when that peer's public key is not known. */
    public static JSONObject seal(Context context, String toUserId, String fromUserId, JSONObject inner) {
        try {
            String peerKey = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PEER_KEY_PREFIX + toUserId, null);
            if (peerKey == null || peerKey.isEmpty()) {
                return null;
            }
            PublicKey recipient = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(decode(peerKey)));
            // A new ephemeral pair per message gives each packet its own AES key. The recipient
            // rebuilds that key from epk and its own private key.
            KeyPair ephemeral = newKeyPair();
            // GCM takes a 12-byte IV here. It is random per message and travels with the
            // ciphertext.
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, sharedKey(ephemeral.getPrivate(), recipient), new GCMParameterSpec(128, iv));
            // With a 128-bit tag, ct is the UTF-8 plaintext length plus 16 bytes, because the tag
            // is appended to the ciphertext.
            byte[] ct = cipher.doFinal(inner.toString().getBytes(StandardCharsets.UTF_8));
            return new JSONObject()
                    .put("t", "sealed")
                    .put("to", toUserId)
                    .put("from", fromUserId)
                    .put("epk", encode(ephemeral.getPublic().getEncoded()))
                    .put("iv", encode(iv))
                    .put("ct", encode(ct));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens a sealed packet with this device's private key and returns the inner JSON, or null when it
     * cannot be opened. A packet that is not sealed is returned as it is.
     */
    public static JSONObject open(Context context, JSONObject packet) {
        if (packet == null) {
            return null;
        }
        // A missing "t" reads as an empty string, so such a packet is also passed through
        // unchanged.
        if (!"sealed".equals(packet.optString("t"))) {
            return packet;
        }
        try {
            String priv = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PRIVATE_KEY, null);
            if (priv == null || priv.isEmpty()) {
                return null;
            }
            PrivateKey own = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(decode(priv)));
            PublicKey ephemeral = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(decode(packet.getString("epk"))));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, sharedKey(own, ephemeral), new GCMParameterSpec(128, decode(packet.getString("iv"))));
            // A wrong key, or an altered ct or iv, fails the GCM tag check here. The exception is
            // caught and the packet yields null.
            byte[] plain = cipher.doFinal(decode(packet.getString("ct")));
            return new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
        return generator.generateKeyPair();
    }

    private static SecretKeySpec sharedKey(PrivateKey privateKey, PublicKey publicKey) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(privateKey);
        agreement.doPhase(publicKey, true);
        // Hashing the raw ECDH secret with SHA-256 gives exactly the 32 bytes an AES-256 key
        // needs.
        byte[] secret = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        return new SecretKeySpec(secret, "AES");
    }

    private static String encode(byte[] bytes) {
        // NO_WRAP keeps each value on one line, so no newline ends up inside a JSON string or pref
        // value.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
