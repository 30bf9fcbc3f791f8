/*
 * Bridges NearbyManager events to NearBackgroundService. While the service's windowActive flag is
 * set, it records the display name of each listed peer with a non-blank user ID into the service's
 * windowPeerNames map, keyed by user ID.
 */
package app.ui;

import com.nordevex.baobab.NearBackgroundService;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Only the peer list is acted on. The other events are ignored, apart from null checks on the
 * showStatus and onSendFailed arguments.
 */
public final class NearServiceListener implements NearbyListener {
    /**
     * The service whose windowActive flag is read and whose windowPeerNames map is written.
     */
    public final NearBackgroundService service;

    public NearServiceListener(NearBackgroundService nearBackgroundService) {
        this.service = nearBackgroundService;
    }

    @Override // app.ui.NearbyListener
    public final void onGalleryReceived(String peerId, ArrayList photos) {
    }

    @Override // app.ui.NearbyListener
    public final void onPeersChanged(List list) {
        NearBackgroundService nearBackgroundService = this.service;
        // Lists that arrive while the window is inactive are dropped and not replayed later.
        if (nearBackgroundService.windowActive) {
            for (NearPeer peer : (List<NearPeer>) list) {
                String userId = peer.getUserId();
                // Peers with blank user IDs are skipped. A repeated user ID overwrites the earlier
                // name through put.
                if (!StringsKt.isBlank(userId)) {
                    nearBackgroundService.windowPeerNames.put(userId, peer.getDisplayName());
                }
            }
        }
    }

    @Override // app.ui.NearbyListener
    public final void onMessageReceived(String peerId, String text, String messageId) {
    }

    @Override // app.ui.NearbyListener
    public final void showStatus(String status) {
        Intrinsics.checkNotNullParameter(status, "message");
    }

    @Override // app.ui.NearbyListener
    public final void onTyping(String peerId, boolean typing) {
    }

    @Override // app.ui.NearbyListener
    public final void onSendFailed(String messageId) {
        Intrinsics.checkNotNullParameter(messageId, "messageId");
    }

    @Override // app.ui.NearbyListener
    public final void onPeerUpdated(NearPeer peer) {
    }
}
