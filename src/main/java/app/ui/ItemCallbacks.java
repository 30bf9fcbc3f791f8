package app.ui;

import java.util.List;

/**
 * Listener of the BLE mesh (BleMeshManager): implemented by MeshEventListener (activity) and
 * NearListener (background service). Status texts arrive through onItemRemoved, the id of a
 * message sent over the mesh through onItemSelected.
 */
public interface ItemCallbacks {

    /** Status text of the mesh (e.g. "Mesh BLE · en transit"). */
    void onItemRemoved(String status);

    /** A message with this id went out over the mesh. */
    void onItemSelected(String messageId);

    /** A peer started or stopped typing. */
    void onItemToggled(String peerId, boolean typing);

    /** The list of mesh peers (NearPeer) changed. */
    void onItemsUpdated(List list);

    /** A text arrived from peerId (MeshEventListener) / a peer was renamed. */
    void onItemRenamed(String peerId, String text);

    /** Names the BLE callbacks use for the same events. */
    default void onPeersChanged(List peers) {
        onItemsUpdated(peers);
    }

    default void log(String text) {
        onItemRemoved(text);
    }

    default void onError(String text) {
        onItemRemoved(text);
    }
}
