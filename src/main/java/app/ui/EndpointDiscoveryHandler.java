/*
 * Reacts to Nearby Connections discovery events for a NearbyManager. On a found endpoint it stores
 * the raw advertised name and builds a NearPeer, using a stored friend's name over the advertised
 * one. It publishes the peer list and then, unless the endpoint is already accepted or pending,
 * uses shouldYieldTo to decide between starting a connection after 350 ms and waiting for the
 * other side. On a lost endpoint that was never accepted, the entry is removed from the manager's
 * maps and the list is republished.
 */
package app.ui;

import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;

import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class EndpointDiscoveryHandler extends EndpointDiscoveryCallback {
    public final NearbyManager manager;

    public EndpointDiscoveryHandler(NearbyManager nearbyManager) {
        this.manager = nearbyManager;
    }

    public final void onEndpointFound(String endpointId, DiscoveredEndpointInfo endpointInfo) {
        Intrinsics.checkNotNullParameter(endpointId, "endpointId");
        String advertisedName = endpointInfo.getEndpointName();
        Intrinsics.checkNotNullExpressionValue(advertisedName, "getEndpointName(...)");
        // The advertised name has the form "B<id8>|display" (buildLocalName). Text after the last
        // '|' is the display name, e.g. "B1234abcd|Phone" gives "Phone". A name without '|' is used whole.
        String displayName = StringsKt.substringAfterLast(advertisedName, '|', advertisedName);
        // A blank suffix falls back to the full raw name, then to "Baobab proche".
        if (StringsKt.isBlank(displayName)) {
            displayName = endpointInfo.getEndpointName();
            Intrinsics.checkNotNullExpressionValue(displayName, "getEndpointName(...)");
        }
        if (StringsKt.isBlank(displayName)) {
            displayName = "Baobab proche";
        }
        NearbyManager nearbyManager = this.manager;
        // The raw advertised name is stored, not the display suffix, so later steps can still
        // parse its full form.
        nearbyManager.endpointNames.put(endpointId, endpointInfo.getEndpointName());
        NearStore nearStore = nearbyManager.store;
        // resolveEndpoint gives null for an endpoint not yet tied to a user; in that case no
        // friend lookup happens.
        String userId = nearStore.resolveEndpoint(endpointId);
        String friendName = null;
        if (userId != null) {
            Object match = null;
            // Linear scan for the first saved friend with this user ID. When one is found, its
            // stored display name takes precedence over the advertised one.
            Iterator it = nearStore.loadFriends().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object candidate = it.next();
                if (Intrinsics.areEqual(((NearFriend) candidate).userId, userId)) {
                    match = candidate;
                    break;
                }
            }
            NearFriend nearFriend = (NearFriend) match;
            if (nearFriend != null) {
                friendName = nearFriend.displayName;
            }
        }
        // An endpoint with no known user gets a placeholder ID, for example "E1" gives
        // "pending:E1". The last flag reflects whether the endpoint is already accepted.
        NearPeer peer = new NearPeer(endpointId, userId == null ? "pending:".concat(endpointId) : userId, friendName == null ? displayName : friendName, "", nearbyManager.acceptedEndpoints.contains(endpointId));
        nearbyManager.peers.put(endpointId, peer);
        List peers = nearbyManager.getPeers();
        NearbyListener syncListener = nearbyManager.listener;
        syncListener.onPeersChanged(peers);
        // Discovery can report the same endpoint again. Skipping accepted or pending endpoints
        // prevents a second connection attempt.
        if (nearbyManager.acceptedEndpoints.contains(endpointId) || nearbyManager.pendingConnections.contains(endpointId)) {
            return;
        }
        String remoteName = endpointInfo.getEndpointName();
        Intrinsics.checkNotNullExpressionValue(remoteName, "getEndpointName(...)");
        // shouldYieldTo decides from the remote name whether this side initiates. Only the
        // initiating side schedules EndpointTask, delayed by 350 ms on the manager's handler.
        if (nearbyManager.shouldYieldTo(remoteName)) {
            syncListener.showStatus("Vu " + displayName + " — j’initie le lien…");
            nearbyManager.handler.postDelayed(new EndpointTask(nearbyManager, endpointId, 2), 350L);
        } else {
            syncListener.showStatus("Vu " + displayName + " — j’attends son lien…");
        }
    }

    public final void onEndpointLost(String endpointId) {
        Intrinsics.checkNotNullParameter(endpointId, "endpointId");
        NearbyManager nearbyManager = this.manager;
        // A connected endpoint stays listed even when discovery loses sight of it.
        if (nearbyManager.acceptedEndpoints.contains(endpointId)) {
            return;
        }
        nearbyManager.pendingConnections.remove(endpointId);
        nearbyManager.endpointNames.remove(endpointId);
        NearPeer peer = (NearPeer) nearbyManager.peers.remove(endpointId);
        if (peer != null) {
            // endpointIds is keyed by user ID, so the peer removed from peers supplies the key.
            String userId = peer.getUserId();
            if (userId != null) {
                nearbyManager.endpointIds.remove(userId);
            }
        }
        nearbyManager.listener.onPeersChanged(nearbyManager.getPeers());
    }
}
