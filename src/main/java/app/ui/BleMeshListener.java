package app.ui;

import java.util.List;

/**
 * Listener of the BLE mesh (BleMeshManager): implemented by MeshEventListener (activity) and
 * NearListener (background service).
 */
public interface BleMeshListener {

    /** Status text of the mesh (e.g. "Mesh BLE · en transit"). */
    void showStatus(String status);

    /** A message with this id went out over the mesh. */
    void onMessageSent(String messageId);

    /** A peer started or stopped typing. */
    void onTyping(String peerId, boolean typing);

    /** The list of mesh peers (NearPeer) changed. */
    void onPeersChanged(List list);

    /** A text arrived from peerId (MeshEventListener) / a peer was renamed. */
    void onItemRenamed(String peerId, String text);

    /** Names the BLE callbacks use for the same event. */
    default void log(String text) {
        showStatus(text);
    }

    default void onError(String text) {
        showStatus(text);
    }
}
