/*
 * Declares the event callbacks for peer lists, messages, status text, typing state, failed sends,
 * received galleries and single peer updates. NearStatusCallback implements them.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public interface NearbyListener {
    void onPeersChanged(List peers);

    void onMessageReceived(String peerId, String text, String messageId);

    void showStatus(String status);

    void onTyping(String peerId, boolean typing);

    void onSendFailed(String messageId);

    void onGalleryReceived(String peerId, ArrayList photos);

    void onPeerUpdated(NearPeer peer);
}
