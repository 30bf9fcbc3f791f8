/*
 * Handles the Nearby Connections lifecycle for a NearbyManager by updating its shared collections:
 * pendingConnections, endpointNames, acceptedEndpoints, attempts, peers and retries. Every
 * initiated connection is accepted at once, with payloads routed to the manager's payload
 * callback. A successful result marks the peer connected and sends a hello carrying the local
 * profile and public key, then resends queued messages and pending relays over the new link. A
 * failed result either schedules a retry or shows a status, and a disconnect marks the peer
 * offline and schedules a reconnect 900 ms later while advertising.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import app.state.StateHolder;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;
import com.google.android.gms.tasks.TaskCompletionSource;
import android.os.Looper;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;

public final class NearConnectionCallback extends ConnectionLifecycleCallback {
    public final NearbyManager manager;

    public NearConnectionCallback(NearbyManager nearbyManager) {
        super();
        this.manager = nearbyManager;
    }

    @Override
    public final void onConnectionInitiated(String endpointId, ConnectionInfo info) {
        Intrinsics.checkNotNullParameter(endpointId, "endpointId");
        NearbyManager manager = this.manager;
        // The endpoint stays in pendingConnections until onConnectionResult or onDisconnected
        // removes it.
        manager.pendingConnections.add(endpointId);
        // putIfAbsent keeps the first name seen for an endpoint.
        manager.endpointNames.putIfAbsent(endpointId, info.getEndpointName());
        String name = NearFileReceiver.class.getName();
        ConnectionsClient client = manager.client;
        // Accepting hands the connection's payloads to NearFileReceiver through its listener holder
        // (StateHolder kind 10 is the accept call).
        ListenerHolder listener = ListenerHolders.createListenerHolder(manager.payloadCallback, Looper.getMainLooper(), name);
        StateHolder acceptCall = new StateHolder(client, endpointId, listener, 10);
        acceptCall.accept(client, new TaskCompletionSource<Void>());

        String rawName = info.getEndpointName();
        Intrinsics.checkNotNullExpressionValue(rawName, "getEndpointName(...)");
        // The shown name is the text after the last '|': "key|Guest" shows "Guest", a name with no
        // '|' shows whole, and a blank tail such as "key|" falls back to the full raw name.
        String vis = StringsKt.substringAfterLast(rawName, '|', rawName);
        String display = StringsKt.isBlank(vis) ? info.getEndpointName() : vis;
        Intrinsics.checkNotNullExpressionValue(display, "getEndpointName(...)");

        StringBuilder msg = new StringBuilder();
        msg.append("Lien avec ").append(display).append("…");
        manager.listener.showStatus(msg.toString());
    }

    @Override
    public final void onConnectionResult(String endpointId, ConnectionResolution resolution) {
        // JSONObject.put declares a checked exception; it is passed on unchanged.
        try {
            int code;

            Intrinsics.checkNotNullParameter(endpointId, "endpointId");
            NearbyManager manager = this.manager;
            // Removed from pending whatever the outcome.
            manager.pendingConnections.remove(endpointId);
            code = resolution.getStatus().getStatusCode();

            // An already-existing connection counts as success.
            if (code == ConnectionsStatusCodes.STATUS_OK || code == ConnectionsStatusCodes.STATUS_ALREADY_CONNECTED_TO_ENDPOINT) {
                ConcurrentHashMap.KeySetView<String, Boolean> accepted = manager.acceptedEndpoints;
                accepted.add(endpointId);

                // A successful link drops the endpoint's retry attempt record.
                manager.attempts.remove(endpointId);

                ConcurrentHashMap<String, NearPeer> peersMap = manager.peers;
                NearPeer peer = peersMap.get(endpointId);

                String pName = (String) manager.endpointNames.get(endpointId);
                String dName = null;
                if (pName != null) {
                    String sub = StringsKt.substringAfterLast(pName, '|', pName);
                    if (!StringsKt.isBlank(sub)) {
                        dName = sub;
                    }
                }
                // Name order: the stored endpoint name's tail after '|', then the existing peer's
                // display name, then "Baobab".
                if (dName == null) {
                    dName = (peer != null) ? peer.getDisplayName() : "Baobab";
                }

                if (peer == null) {
                    // An unknown endpoint gets a placeholder peer whose userId is "pending:" plus
                    // the endpoint id, with an empty bio.
                    peer = new NearPeer(endpointId, "pending:" + endpointId, dName, "", true);
                }
                // A fresh peer replaces the entry with its connected flag set; an existing peer
                // keeps its own display name, so dName only names a new placeholder.
                NearPeer np = new NearPeer(peer.getEndpointId(), peer.getUserId(), peer.getDisplayName(), peer.getBio(), true);
                peersMap.put(endpointId, np);

                manager.listener.onPeersChanged(manager.getPeers());

                Context ctx = manager.context;
                // The crypto store is prepared before the shared preferences that hold the public
                // key are read.
                NearCrypto.prepare(ctx);
                NearProfile profile = manager.store.loadProfile();

                JSONObject hello = new JSONObject()
                        .put("t", "hello")
                        .put("userId", profile.userId)
                        .put("name", profile.displayName)
                        .put("bio", profile.bio);

                NearCrypto.prepare(ctx);
                SharedPreferences crypto = ctx.getSharedPreferences("baobab_near_crypto", Context.MODE_PRIVATE);
                String pub = crypto.getString("p256_pub_x509", "");
                // With no stored key the hello is still sent, carrying an empty pubKey.
                if (pub == null) pub = "";

                hello.put("pubKey", pub).put("mesh", 1);
                // The hello is sent before the queued messages below.
                manager.sendPayload(endpointId, hello);

                // Resend queued messages meant for this endpoint or for one no longer connected
                Iterable<PendingRadio> values = manager.retries.values();
                Iterator<PendingRadio> it = values.iterator();
                while (it.hasNext()) {
                    PendingRadio pr = it.next();
                    // Queued entries for this endpoint, or for an endpoint no longer accepted, are
                    // sent to this endpoint. Entries stay in retries after sending.
                    if (Intrinsics.areEqual(pr.endpointId, endpointId) || !accepted.contains(pr.endpointId)) {
                        manager.sendPayload(endpointId, pr.json);
                    }
                }
                // Relays kept while no one was in range go on over the new link; ids seen there are dropped.
                for (JSONObject relay : app.nearby.NearMessaging.pendingRelays(ctx)) {
                    manager.sendPayload(endpointId, relay);
                }
                manager.listener.showStatus("Connecté — échange de profil");

            } else if (code == ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED) {
                manager.listener.showStatus("Connexion refusée");
            } else {
                String name = (String) manager.endpointNames.get(endpointId);
                if (name == null) name = "";
                // An endpoint with no known name always counts as one to yield to; otherwise the
                // manager decides by name.
                boolean shouldYield = StringsKt.isBlank(name);
                if (!shouldYield) {
                    shouldYield = manager.shouldYieldTo(name);
                }
                // A retry happens only when yielding and the code is an IO or Bluetooth error. An
                // IO error without yielding shows a waiting status, and any other code shows
                // "Connexion échouée (N)" with its number.
                if (shouldYield && (code == ConnectionsStatusCodes.STATUS_ENDPOINT_IO_ERROR || code == ConnectionsStatusCodes.STATUS_BLUETOOTH_ERROR)) {
                    manager.retryConnection(endpointId, String.valueOf(code));
                } else if (code == ConnectionsStatusCodes.STATUS_ENDPOINT_IO_ERROR) {
                    manager.listener.showStatus("Lien radio instable — j’attends encore…");
                } else {
                    StringBuilder eb = new StringBuilder();
                    eb.append("Connexion échouée (").append(code).append(")");
                    manager.listener.showStatus(eb.toString());
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public final void onDisconnected(String endpointId) {
        Intrinsics.checkNotNullParameter(endpointId, "endpointId");
        NearbyManager manager = this.manager;
        // Both sets are cleared so the endpoint is treated as neither connected nor connecting.
        manager.acceptedEndpoints.remove(endpointId);
        manager.pendingConnections.remove(endpointId);

        ConcurrentHashMap<String, NearPeer> peersMap = manager.peers;
        NearPeer peer = peersMap.get(endpointId);
        // The peer is kept but marked offline; an endpoint with no peer entry changes nothing in
        // the list.
        if (peer != null) {
            NearPeer np = new NearPeer(peer.getEndpointId(), peer.getUserId(), peer.getDisplayName(), peer.getBio(), false);
            peersMap.put(endpointId, np);
            manager.listener.onPeersChanged(manager.getPeers());
        }

        if (manager.advertising) {
            manager.listener.showStatus("Lien radio coupé — reconnexion…");
            // EndpointTask mode 3 for this endpoint runs 900 ms later, and only while advertising.
            manager.handler.postDelayed(new EndpointTask(manager, endpointId, 3), 900L);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
