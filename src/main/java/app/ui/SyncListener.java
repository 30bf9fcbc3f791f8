package app.ui;

import java.util.ArrayList;
import java.util.List;

public interface SyncListener {
    void onListLoaded(List list);

    void onMessage(String str, String str2, String str3);

    void onStart(String str);

    void onStateChanged(String str, boolean z);

    void onStop(String str);

    void onBatch(String str, ArrayList list);

    void onUpdate(NearPeer entry);

    // NearbyManager reports under these names: each is the event above of the same role.
    default void onPeersChanged(List peers) {
        onListLoaded(peers);
    }

    default void showStatus(String status) {
        onStart(status);
    }

    default void onMessageReceived(String peerId, String text, String transport) {
        onMessage(peerId, text, transport);
    }

    default void onSendFailed(String messageId) {
        onStop(messageId);
    }
}
