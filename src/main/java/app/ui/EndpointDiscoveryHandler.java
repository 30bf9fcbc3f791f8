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

    public final void onEndpointFound(String str, DiscoveredEndpointInfo endpointInfo) {
        Intrinsics.checkNotNullParameter(str, "endpointId");
        String str2 = endpointInfo.getEndpointName();
        Intrinsics.checkNotNullExpressionValue(str2, "getEndpointName(...)");
        // The advertised name has the form "B<id8>|display" (buildLocalName). Text after the last
        // '|' is the display name, e.g. "B1234abcd|Phone" gives "Phone". A name without '|' is used whole.
        String displayName = StringsKt.substringAfterLast(str2, '|', str2);
        // A blank suffix falls back to the full raw name, then to "Baobab proche".
        if (StringsKt.isBlank(displayName)) {
            displayName = endpointInfo.getEndpointName();
            Intrinsics.checkNotNullExpressionValue(displayName, "getEndpointName(...)");
        }
        if (StringsKt.isBlank(displayName)) {
            displayName = "Baobab proche";
        }
        NearbyManager nearbyManager = this.manager;
        nearbyManager.endpointNames.put(str, endpointInfo.getEndpointName());
        NearStore nearStore = nearbyManager.store;
        String resolveEndpoint = nearStore.resolveEndpoint(str);
        String friendName = null;
        if (resolveEndpoint != null) {
            Object obj = null;
            Iterator it = nearStore.loadFriends().iterator();
            // Linear scan of the saved friends, where the first friend whose id matches wins.
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                if (Intrinsics.areEqual(((NearFriend) next).userId, resolveEndpoint)) {
                    obj = next;
                    break;
                }
            }
            NearFriend nearFriend = (NearFriend) obj;
            if (nearFriend != null) {
                friendName = nearFriend.displayName;
            }
        }
        // An unresolved endpoint gets the key "pending:" plus its endpoint id. A saved friend's
        // name takes precedence over the advertised one.
        NearPeer formatEntry = new NearPeer(str, resolveEndpoint == null ? "pending:".concat(str) : resolveEndpoint, friendName == null ? displayName : friendName, "", nearbyManager.acceptedEndpoints.contains(str));
        nearbyManager.peers.put(str, formatEntry);
        List peers = nearbyManager.getPeers();
        NearbyListener syncListener = nearbyManager.listener;
        syncListener.onListLoaded(peers);
        // Endpoints already accepted or being connected get no second connection attempt.
        if (nearbyManager.acceptedEndpoints.contains(str) || nearbyManager.pendingConnections.contains(str)) {
            return;
        }
        String str3 = endpointInfo.getEndpointName();
        Intrinsics.checkNotNullExpressionValue(str3, "getEndpointName(...)");
        // Only the side chosen by shouldYieldTo starts the link, after a 350 ms delay. The other
        // side only waits, so two links are never started at once.
        if (nearbyManager.shouldYieldTo(str3)) {
            syncListener.onStart("Vu " + displayName + " — j’initie le lien…");
            nearbyManager.handler.postDelayed(new EndpointTask(nearbyManager, str, 2), 350L);
        } else {
            syncListener.onStart("Vu " + displayName + " — j’attends son lien…");
        }
    }

    /**
     * Accepted endpoints keep their entries when discovery loses them. Others lose their pending
     * state, name, peer entry and peer-to-endpoint mapping, and the list is republished.
     */
    public final void onEndpointLost(String str) {
        Intrinsics.checkNotNullParameter(str, "endpointId");
        NearbyManager nearbyManager = this.manager;
        if (nearbyManager.acceptedEndpoints.contains(str)) {
            return;
        }
        nearbyManager.pendingConnections.remove(str);
        nearbyManager.endpointNames.remove(str);
        NearPeer formatEntry = (NearPeer) nearbyManager.peers.remove(str);
        if (formatEntry != null) {
            String str2 = formatEntry.getUserId();
            if (str2 != null) {
                nearbyManager.endpointIds.remove(str2);
            }
        }
        nearbyManager.listener.onListLoaded(nearbyManager.getPeers());
    }
}
