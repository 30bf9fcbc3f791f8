package app.ui;

import java.util.ArrayList;
import java.util.List;

public interface NearbyListener {
    void onListLoaded(List peers);

    void onMessage(String peerId, String text, String messageId);

    void onStart(String status);

    void onStateChanged(String peerId, boolean typing);

    void onStop(String messageId);

    void onBatch(String peerId, ArrayList photos);

    void onUpdate(NearPeer peer);

    // NearbyManager reports under these names: each is the event above of the same role.
    default void onPeersChanged(List peers) {
        onListLoaded(peers);
    }

    default void showStatus(String status) {
        onStart(status);
    }

    default void onMessageReceived(String peerId, String text, String messageId) {
        onMessage(peerId, text, messageId);
    }

    default void onSendFailed(String messageId) {
        onStop(messageId);
    }
}
