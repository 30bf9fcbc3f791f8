package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import app.nearby.messaging.SwipeDismissCallback;
import app.state.StateHolder;
import com.google.android.gms.common.api.Status;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import nearby.ConnectionCallbackBase;
import nearby.EndpointConnectionInfo;
import nearbyapi.NearbyClient;
import org.json.JSONObject;
import prefs.AppPrefs;
import runtime.RuntimeChecks;
import taskapi.ListenerHandle;
import taskapi.TaskCallBuilder;
import text.StringUtils;

/**
 * Nearby connection callback. It keeps the NearbyManager's pending, accepted and peer collections
 * in step with connection events.
 */
public final class NearConnectionCallback extends ConnectionCallbackBase {
    public final NearbyManager manager;

    public NearConnectionCallback(NearbyManager nearbyManager) {
        super();
        this.manager = nearbyManager;
    }

    /**
     * Marks the endpoint as pending and keeps the first name seen for it (putIfAbsent). It then
     * registers the file callback and runs the connection task.
     */
    @Override
    public final void onConnectionInitiated(String endpointId, EndpointConnectionInfo info) {
        RuntimeChecks.checkNotNullParameter(endpointId, "endpointId");
        NearbyManager manager = this.manager;
        manager.pendingConnections.add(endpointId);
        manager.endpointNames.putIfAbsent(endpointId, info.endpointName);
        String name = NearFileReceiver.class.getName();
        NearbyClient client = manager.client;
        ListenerHandle listener = client.registerListener(manager.fileCallback, name);
        TaskCallBuilder taskBuilder = new TaskCallBuilder();
        StateHolder initiateBytes = new StateHolder(client, endpointId, listener, 10);
        taskBuilder.body = initiateBytes;
        taskBuilder.methodKey = 1227;
        client.runTask(1, taskBuilder.build());

        String rawName = info.endpointName;
        RuntimeChecks.checkNotNullExpressionValue(rawName, "getEndpointName(...)");
        // Only the part after the last '|' is shown, e.g. "x|Name" gives "Name". A name with no
        // '|' is kept whole. A blank suffix falls back to the full name.
        String vis = StringUtils.substringAfterLast(rawName, '|', rawName);
        String display = StringUtils.isBlank(vis) ? info.endpointName : vis;
        RuntimeChecks.checkNotNullExpressionValue(display, "getEndpointName(...)");

        StringBuilder msg = new StringBuilder();
        msg.append("Lien avec ").append(display).append("…");
        manager.listener.onStart(msg.toString());
    }

    /**
     * Removes the endpoint from pending in every case. Codes 0 and 8003 are treated as connected
     * and 8004 as refused. Other codes either retry or report the failure.
     */
    @Override
    public final void onConnectionResult(String endpointId, SwipeDismissCallback resolution) {
        // JSONObject.put declares a checked exception; it is passed on unchanged.
        try {
            int code;

            RuntimeChecks.checkNotNullParameter(endpointId, "endpointId");
            NearbyManager manager = this.manager;
            manager.pendingConnections.remove(endpointId);
            code = ((Status) resolution.target).getStatusCode();

            if (code == 0 || code == 8003) {
                ConcurrentHashMap.KeySetView<String, Boolean> accepted = manager.acceptedEndpoints;
                accepted.add(endpointId);

                manager.attempts.remove(endpointId);

                ConcurrentHashMap<String, FormatEntry> peersMap = manager.peers;
                FormatEntry peer = peersMap.get(endpointId);

                String pName = (String) manager.endpointNames.get(endpointId);
                String dName = null;
                if (pName != null) {
                    String sub = StringUtils.substringAfterLast(pName, '|', pName);
                    if (!StringUtils.isBlank(sub)) {
                        dName = sub;
                    }
                }
                // The display name comes from the suffix of the stored endpoint name. Failing that
                // it is the existing peer's name, and failing that "Baobab".
                if (dName == null) {
                    dName = (peer != null) ? peer.displayName : "Baobab";
                }

                if (peer == null) {
                    // An unknown endpoint gets a placeholder entry whose id is
                    // "pending:<endpointId>".
                    peer = new FormatEntry(endpointId, "pending:" + endpointId, dName, null, true, 8, null);
                }
                // The entry is replaced by a copy with the flag set to true. onDisconnected stores
                // the same copy with false.
                FormatEntry np = FormatEntry.copy(peer, null, null, null, true, 15);
                peersMap.put(endpointId, np);

                manager.listener.onPeersChanged(manager.getPeers());

                Context ctx = manager.context;
                AppPrefs.prepare(ctx);
                NearProfile profile = manager.store.loadProfile();

                // Hello sent on every successful connection. It holds the profile fields plus the
                // stored public key, or an empty string when no key is stored.
                JSONObject h = new JSONObject()
                        .put("t", "hello")
                        .put("userId", profile.userId)
                        .put("name", profile.displayName)
                        .put("bio", profile.bio);

                AppPrefs.prepare(ctx);
                SharedPreferences crypto = ctx.getSharedPreferences("baobab_near_crypto", 0);
                String pub = crypto.getString("p256_pub_x509", "");
                if (pub == null) pub = "";

                h.put("pubKey", pub).put("mesh", 1);
                manager.sendPayload(endpointId, h);

                // Resend queued messages meant for this endpoint or for any connected one
                Iterable<PendingRadio> values = manager.retries.values();
                Iterator<PendingRadio> it = values.iterator();
                while (it.hasNext()) {
                    PendingRadio pr = it.next();
                    // Queued entries for this endpoint, or for any accepted endpoint, are all sent
                    // to this endpoint. Entries stay in retries after sending.
                    if (RuntimeChecks.areEqual(pr.endpointId, endpointId) || accepted.contains(pr.endpointId)) {
                        manager.sendPayload(endpointId, pr.json);
                    }
                }
                manager.listener.onStart("Connecté — échange de profil");

            } else if (code == 8004) {
                manager.listener.onStart("Connexion refusée");
            } else {
                String name = (String) manager.endpointNames.get(endpointId);
                if (name == null) name = "";
                // A blank name always yields. Otherwise shouldYieldTo decides.
                boolean shouldYield = StringUtils.isBlank(name);
                if (!shouldYield) {
                    shouldYield = manager.shouldYieldTo(name);
                }
                // A retry happens only when yielding with code 8012 or 8007. A non-yielding 8012
                // only shows a waiting notice. Anything else is reported with its code, e.g.
                // "Connexion échouée (8009)".
                if (shouldYield && (code == 8012 || code == 8012 || code == 8007)) {
                    manager.retryConnection(endpointId, String.valueOf(code));
                } else if (code == 8012 || code == 8012) {
                    manager.listener.onStart("Lien radio instable — j’attends encore…");
                } else {
                    StringBuilder eb = new StringBuilder();
                    eb.append("Connexion échouée (").append(code).append(")");
                    manager.listener.onStart(eb.toString());
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Removes the endpoint from accepted and pending, and stores a known peer with the flag false.
     * While advertising, it schedules EndpointTask mode 3 after 900 ms.
     */
    @Override
    public final void onDisconnected(String endpointId) {
        RuntimeChecks.checkNotNullParameter(endpointId, "endpointId");
        NearbyManager manager = this.manager;
        manager.acceptedEndpoints.remove(endpointId);
        manager.pendingConnections.remove(endpointId);

        ConcurrentHashMap<String, FormatEntry> peersMap = manager.peers;
        FormatEntry peer = peersMap.get(endpointId);
        if (peer != null) {
            FormatEntry np = FormatEntry.copy(peer, null, null, null, false, 15);
            peersMap.put(endpointId, np);
            manager.listener.onPeersChanged(manager.getPeers());
        }

        if (manager.advertising) {
            manager.listener.onStart("Lien radio coupé — reconnexion…");
            manager.handler.postDelayed(new EndpointTask(manager, endpointId, 3), 900L);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
