/*
 * Runs one of two actions for a nearby peer when invoked as a no-argument function. Constructor
 * argument order picks the action: (peer, screen) sets kind 0 and (screen, peer) sets kind 1, and
 * invoke dispatches on kind. Selecting resolves the user id through the screen's store, saves a
 * contact when new, stores the chat key and name in NearHubScreen's static fields, then opens the
 * chat. Sending encodes up to three profile gallery photos as Base64 JPEGs in a JSON message and
 * passes it to the activity's nearby discovery for the peer's endpoint.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.nordevex.baobab.MainActivity;
import app.ui.NearHubScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Action on a nearby peer: kind 0 selects the peer (saving it as a contact if needed),
 * kind 1 sends up to three photos of the local gallery to the peer.
 */
class PeerSendAction : () -> Unit {
    val kind: Int
    val peer: NearPeer
    val screen: NearHubScreen

    /**
     * Only the argument order selects kind, so swapping peer and screen runs the other action.
     */
    constructor(peer: NearPeer, screen: NearHubScreen) {
        kind = 0
        this.peer = peer
        this.screen = screen
    }

    constructor(screen: NearHubScreen, peer: NearPeer) {
        kind = 1
        this.screen = screen
        this.peer = peer
    }

    override fun invoke() {
        when (kind) {
            0 -> selectPeer()
            else -> sendGallery()
        }
    }

    private fun selectPeer() {
        val store = screen.store
        val userId = peer.userId
        // Temporary ids ("pending:", "ble:") are resolved through the endpoint first.
        val resolved = if (userId.startsWith("pending:") || userId.startsWith("ble:")) {
            // The endpoint mapping wins; only when it has none is the temporary id passed to
            // resolvePeerId.
            store.resolveEndpoint(peer.endpointId) ?: store.resolvePeerId(userId)
        } else {
            store.resolvePeerId(userId)
        }
        // An id that is still temporary means the profile exchange has not finished, so nothing is
        // saved and no chat opens.
        if (resolved.startsWith("pending:") || resolved.startsWith("ble:")) {
            screen.toast("Profil en cours d\u2019\u00e9change\u2026 r\u00e9essayez dans 1\u20132 s")
            return
        }
        if (!store.isFriend(resolved)) {
            val contact = NearFriend(
                resolved,
                peer.displayName,
                null, peer.bio, System.currentTimeMillis(),
                System.currentTimeMillis(),
                peer.endpointId,
            )
            store.saveFriend(contact)
        }
        // These are static on NearHubScreen, so every selection overwrites them for all instances.
        NearHubScreen.currentChatKey = resolved
        NearHubScreen.currentPeerName = peer.displayName
        screen.openChat(resolved, peer.displayName, false)
    }

    private fun sendGallery() {
        // Null unless the activity is a MainActivity whose nearDiscovery is set.
        val nearby = (screen.activity as? MainActivity)?.nearDiscovery
        if (nearby == null) {
            screen.toast("D\u00e9marrez le scan proche")
            return
        }
        var sent = false
        val endpointId = nearby.findEndpointId(peer.userId)
        if (endpointId != null) {
            val photos = JSONArray()
            val profiles = nearby.store
            (profiles.loadProfile().galleryPaths as List<String>).take(3).forEachIndexed { index, path ->
                // Downscaled JPEG, skipped when missing, undecodable or too large.
                val encoded = runCatching {
                    if (!File(path).isFile) return@runCatching null
                    val options = BitmapFactory.Options()
                    // Decodes at a quarter of each dimension, about one sixteenth of the pixels;
                    // for example, 4000×3000 becomes 1000×750.
                    options.inSampleSize = 4
                    val bitmap = BitmapFactory.decodeFile(path, options) ?: return@runCatching null
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 55, stream)
                    bitmap.recycle()
                    val bytes = stream.toByteArray()
                    // A photo still over 180000 bytes at JPEG quality 55 is dropped, not retried
                    // smaller. NO_WRAP keeps the Base64 on one line.
                    if (bytes.size > 180000) null else Base64.encodeToString(bytes, Base64.NO_WRAP)
                }.getOrNull()
                if (encoded != null) {
                    // Names follow the gallery index, so a skipped photo leaves a gap, for example
                    // g0.jpg and g2.jpg.
                    photos.put(JSONObject().put("n", "g" + index + ".jpg").put("b64", encoded))
                }
            }
            val notifier = nearby.listener
            if (photos.length() == 0) {
                notifier.showStatus("Galerie vide \u2014 ajoutez des photos")
            } else {
                val message = JSONObject().put("t", "gallery").put("from", profiles.loadProfile().userId)
                    .put("name", profiles.loadProfile().displayName).put("photos", photos)
                sent = nearby.sendPayload(endpointId, message)
                // The success status appears only when sendPayload reports true.
                if (sent) {
                    notifier.showStatus("Galerie envoy\u00e9e (" + photos.length() + " photo(s))")
                }
            }
        }
        // Covers a missing endpoint, an empty gallery and a failed sendPayload.
        if (!sent) {
            screen.toast("\u00c9chec envoi galerie")
        }
    }
}
