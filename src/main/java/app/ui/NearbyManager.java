/*
 * Runs Nearby Connections for peer-to-peer chat and file transfer. It advertises and discovers
 * endpoints under one service id with a shared strategy, and decides which side of a pair asks for
 * the link. Failed links and unacknowledged messages are retried with delayed tasks on a
 * main-thread handler. Incoming chat JSON is opened, filtered by recipient, stored, acknowledged
 * and reported through NearbyListener. Outgoing JSON goes through sendPayload with a size cap; a
 * file goes as a metadata payload followed by a file payload. Endpoint, peer and retry state lives
 * in concurrent maps keyed by endpoint id, user id or message id, and stopAll clears it.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionOptions;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.Strategy;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.concurrent.Executor;

import app.nearby.messaging.NotificationHelper;

public final class NearbyManager {
    /**
     * Advertising and discovery both pass this strategy, since Nearby only matches an advertiser
     * and a discoverer that use the same strategy.
     */
    public static final Strategy strategy;
    public final Context context;
    public final NearStore store;
    public final NearbyListener listener;
    public final ConnectionsClient client;
    /**
     * Endpoint id to NearPeer; getPeers sorts these values, and the stop methods clear it or
     * filter it to connected peers.
     */
    public final ConcurrentHashMap peers = new ConcurrentHashMap();
    /**
     * User id, and its alias when AliasUtil gives one, mapped to the endpoint id that last carried
     * a message from that user; findEndpointId reads it first.
     */
    public final ConcurrentHashMap endpointIds = new ConcurrentHashMap();
    /**
     * Endpoint id to the remote advertised name, in the "B<id>|<name>" form that buildLocalName
     * produces; it is the source of retry labels and of the endpoints that relinkFoundEndpoints
     * visits.
     */
    public final ConcurrentHashMap endpointNames = new ConcurrentHashMap();

    /**
     * Endpoint ids with a connection request in flight, added before the request is made so that
     * later relink or retry passes skip them.
     */
    public final ConcurrentHashMap.KeySetView pendingConnections = ConcurrentHashMap.newKeySet();
    /**
     * Endpoint ids treated as linked; requestConnection and relinkFoundEndpoints skip them, and
     * retryAck keeps going while any remain.
     */
    public final ConcurrentHashMap.KeySetView acceptedEndpoints = ConcurrentHashMap.newKeySet();
    /**
     * Endpoint id to the count of link failures retried so far; retryConnection stops retrying
     * after 4, and stopAll resets every count.
     */
    public final ConcurrentHashMap attempts = new ConcurrentHashMap();
    /**
     * Message id to the PendingRadio still waiting for its radio ack; retryAck resends from here
     * or drops the entry once it gives up.
     */
    public final ConcurrentHashMap retries = new ConcurrentHashMap();
    /**
     * Runs every delayed retry and restart on the main thread, the same thread the Task listeners
     * use, so the plain boolean flags are read and written on one thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so stopDiscovery can remove an earlier posting before scheduling a new one.
     */
    public final Runnable restartTask = this::relinkFoundEndpoints;
    public boolean discovering;
    public boolean advertising;
    public boolean restarting;
    public final NearConnectionCallback connectionCallback;
    public final EndpointDiscoveryHandler discoveryCallback;
    public final NearFileReceiver payloadCallback;
    public final Charset charset = StandardCharsets.UTF_8;
    /**
     * Payload id of an outgoing file mapped to its mediaMeta JSON plus peerCanon, recorded before
     * the file payload is sent.
     */
    public final ConcurrentHashMap sentPayloads = new ConcurrentHashMap();
    public final ConcurrentHashMap pendingFiles = new ConcurrentHashMap();
    public final ConcurrentHashMap pendingAcks = new ConcurrentHashMap();

    static {
        new NearbyManagerCompanion(null);
        // Initialised once per class load, before any instance passes it to the client.
        strategy = Strategy.P2P_CLUSTER;
    }

    /**
     * The three callback objects receive this manager, so every client event comes back to these
     * methods and shared maps.
     */
    public NearbyManager(Context context, NearStore store, NearbyListener listener) {
        this.context = context;
        this.store = store;
        this.listener = listener;
        this.client = Nearby.getConnectionsClient(context);
        this.connectionCallback = new NearConnectionCallback(this);
        this.discoveryCallback = new EndpointDiscoveryHandler(this);
        this.payloadCallback = new NearFileReceiver(this);
    }

    /**
     * Turns a client error message into a short status text. Known codes or status names are
     * matched first, in the order written. Otherwise the text after the first ": " is kept, capped
     * at 80 characters. For example, "Status: timeout" gives "timeout". Null is treated as empty
     * and gives the generic failure text.
     */
    public static String describeError(String message) {
        if (message == null) {
            message = "";
        }
        // The numeric codes are matched with case kept; the status names are matched ignoring
        // case.
        if (StringsKt.contains(message, "8012", false) || StringsKt.contains(message, "ENDPOINT_IO", true)) {
            return "Lien radio interrompu";
        }
        if (StringsKt.contains(message, "8002", false) || StringsKt.contains(message, "ALREADY_DISCOVERING", true)) {
            return "Scan déjà actif";
        }
        if (StringsKt.contains(message, "8007", false) || StringsKt.contains(message, "BLUETOOTH_ERROR", true)) {
            return "Bluetooth occupé";
        }
        if (StringsKt.contains(message, "8003", false)) {
            return "Déjà connecté";
        }
        if (StringsKt.contains(message, "14:", false) || StringsKt.contains(message, "API_NOT_CONNECTED", true)) {
            return "Play Services Nearby indisponible";
        }
        if (StringsKt.isBlank(message)) {
            return "Connexion proche échouée";
        }
        // When there is no ": ", substringAfter returns the whole message. An empty remainder, as
        // in "x: ", falls back to the full message on the next line.
        String detail = StringsKt.substringAfter(message, ": ", message);
        return StringsKt.take(!StringsKt.isBlank(detail) ? detail : message, 80);
    }

    /**
     * Requests a link only while advertising, and only for an endpoint that is neither accepted
     * nor pending. When the remote name is known, shouldYieldTo picks one initiator per pair. A
     * blank name always lets this side ask. Failures go to ConnectFailureHandler on the main
     * thread.
     */
    public static void requestConnection(NearbyManager manager, String endpointId) {
        if (manager.advertising && !manager.acceptedEndpoints.contains(endpointId)) {
            ConcurrentHashMap.KeySetView pending = manager.pendingConnections;
            if (!pending.contains(endpointId)) {
                String remoteName = (String) manager.endpointNames.get(endpointId);
                if (remoteName == null) {
                    remoteName = "";
                }
                // Only one side of a pair initiates the connection
                if (StringsKt.isBlank(remoteName) || manager.shouldYieldTo(remoteName)) {
                    // Marking the endpoint pending before the request stops a relink pass or
                    // second discovery event from asking twice for the same endpoint.
                    pending.add(endpointId);
                    nearby.ConnectionOptionsState options = new nearby.ConnectionOptionsState();
                    options.m = false;
                    int[] mediums = options.q;
                    if (mediums != null && mediums.length > 0) {
                        options.d = false;
                        options.c = false;
                        options.f = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            options.e = false;
                        }
                    }
                    int[] upgradeMediums = options.p;
                    if (upgradeMediums != null) {
                        options.h = false;
                        options.g = false;
                        options.i = false;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            options.e = false;
                        }
                    }
                    if (mediums != null) {
                        for (int index = 0; index < mediums.length; index++) {
                            nearby.ConnectionOptionsState.enableMedium(mediums[index], options);
                        }
                    }
                    if (upgradeMediums != null) {
                        for (int index = 0; index < upgradeMediums.length; index++) {
                            nearby.ConnectionOptionsState.enableMedium(upgradeMediums[index], options);
                        }
                    }
                    int connectionType = options.t;
                    if (connectionType == 0) {
                        if (!options.m) {
                            options.t = 2;
                        }
                    } else {
                        options.m = connectionType == 1;
                    }
                    // The requester's own name goes in the request in the same "B<id>|<name>" form
                    // that it advertises.
                    String localName = manager.buildLocalName();
                    ConnectionsClient client = manager.client;
                    Task<Void> connectTask = client.requestConnection(localName, endpointId, manager.connectionCallback, new ConnectionOptions.Builder().build());
                    Executor executor = TaskExecutors.MAIN_THREAD;
                    connectTask.addOnFailureListener(executor, new ConnectFailureHandler(manager, endpointId));
                }
            }
        }
    }

    /**
     * Builds the advertised name as "B", the first 8 characters of userId, "|", and up to 12
     * characters of the trimmed display name, or a fixed default when that name is blank. For
     * example, userId "abcdef123456" and name "  Amina " give "Babcdef12|Amina". The result is at
     * most 22 characters.
     */
    public final String buildLocalName() {
        NearProfile profile = store.loadProfile();
        String name = StringsKt.trim(profile.displayName).toString();
        String shortName = StringsKt.take(StringsKt.isBlank(name) ? "Baobab" : name, 12);
        return "B" + StringsKt.take(profile.userId, 8) + "|" + shortName;
    }

    /**
     * Returns at once if already advertising. It clears stopped, then starts advertising under the
     * service id and shared strategy. Success goes through ResultForwarder to ScanStateLambda kind
     * 0, and failure goes to FailureCallback kind 1, both on the main thread.
     */
    public final void startAdvertising() {
        if (this.advertising) {
            return;
        }
        String localName = this.buildLocalName();
        nearby.AdvertisingOptionsState options = new nearby.AdvertisingOptionsState();
        options.b = NearbyManager.strategy;
        options.v = false;
        int[] mediums = options.y;
        if (mediums != null && mediums.length > 0) {
            options.f = false;
            options.e = false;
            options.k = false;
            options.l = false;
            options.j = false;
            options.n = false;
            for (int index = 0; index < mediums.length; index++) {
                int medium = mediums[index];
                if (medium == 2) {
                    options.e = true;
                } else if (medium == 9) {
                    options.n = true;
                } else if (medium == 11) {
                    // accepted without a flag
                } else if (medium == 4) {
                    options.f = true;
                } else if (medium == 5) {
                    options.j = true;
                } else if (medium == 6) {
                    options.l = true;
                } else if (medium == 7) {
                    options.k = true;
                } else {
                    Log.d("NearbyConnections", "Illegal advertising medium " + medium);
                }
            }
        }
        int[] upgradeMediums = options.z;
        if (upgradeMediums != null && upgradeMediums.length > 0) {
            options.w = false;
            for (int index = 0; index < upgradeMediums.length; index++) {
                if (upgradeMediums[index] == 9) {
                    options.w = true;
                    break;
                }
            }
        }
        int connectionType = options.B;
        if (connectionType == 0) {
            options.B = options.h ? 1 : 3;
        } else {
            options.h = connectionType != 3;
        }
        int lowPowerMode = options.E;
        if (lowPowerMode == 0) {
            if (!options.v) {
                options.E = 2;
            }
        } else {
            options.v = lowPowerMode == 1;
        }
        ConnectionsClient client = this.client;
        // Cleared before the request, so stopped turns false even if advertising later fails.
        this.stopped = false;
        Task<Void> advertisingTask = client.startAdvertising(localName, "com.nordevex.baobab.near", this.connectionCallback, new AdvertisingOptions.Builder().setStrategy(NearbyManager.strategy).build());
        ScanStateLambda onComplete = new ScanStateLambda(this, 0);
        ResultForwarder completeListener = new ResultForwarder(onComplete, 0);
        Executor executor = TaskExecutors.MAIN_THREAD;
        advertisingTask.addOnSuccessListener(executor, completeListener);
        advertisingTask.addOnFailureListener(executor, new FailureCallback(this, 1));
    }

    /**
     * Handles one received JSON envelope. NearCrypto.open must return a non-null object, the type
     * must be "chat", and both from and text must be non-blank. A message addressed to another
     * user is dropped; a blank "to" means a broadcast. Accepted messages update routing and the
     * peer entry, are stored and acked every time, and are only notified when their id is new.
     */
    public final void handleChatMessage(String endpointId, JSONObject raw) throws JSONException {
        JSONObject json = NearCrypto.open(this.context, raw);
        if (json == null) {
            return;
        }
        if (Intrinsics.areEqual(json.optString("t"), "chat")) {
            String fromUserId = json.optString("from");
            String text = json.optString("text");
            // A message without an id gets a fresh random UUID, so the duplicate check below can
            // never match it.
            String msgId = json.optString("id", UUID.randomUUID().toString());
            String to = json.optString("to");
            if (StringsKt.isBlank(to)) {
                to = null;
            }
            if (!StringsKt.isBlank(fromUserId) && !StringsKt.isBlank(text)) {
                boolean isBroadcast = to == null || StringsKt.isBlank(to);
                NearStore store = this.store;
                // isSamePeer rather than plain equality, so a "to" written with another spelling
                // or alias of the local id still counts as addressed here.
                if (!isBroadcast && !NearStore.isSamePeer(to, store.loadProfile().userId)) {
                    return;
                }
                this.registerPeer(endpointId, fromUserId);
                String fromDisplayName = json.optString("name");
                // The id that registerEndpointAlias returns becomes the conversation key for
                // history, storage and listener events, instead of the raw "from" value.
                String fromName = store.registerEndpointAlias(endpointId, fromUserId, !StringsKt.isBlank(fromDisplayName) ? fromDisplayName : null);
                NearPeer known = (NearPeer) this.peers.get(endpointId);
                String fallbackName;
                // The display name falls back to the name already known for this endpoint, and
                // then to a fixed default, when the JSON has no "name".
                if (known == null || (fallbackName = known.getDisplayName()) == null) {
                    fallbackName = "Baobab";
                }
                String displayName = json.optString("name", fallbackName);
                // Replaces any earlier entry for this endpoint and marks it connected, since a
                // message just came over it.
                this.peers.put(endpointId, new NearPeer(endpointId, fromName, displayName, "", true));
                List history = store.messagesFor(fromName);
                boolean duplicate = false;
                for (Object element : history) {
                    if (Intrinsics.areEqual(((NearMessage) element).id, msgId)) {
                        duplicate = true;
                        break;
                    }
                }
                // The message is saved and then acked even when its id is already in history. A
                // resend caused by a lost ack still gets acked, so the sender's retryAck stops.
                store.saveMessage(new NearMessage(msgId, fromName, text, false, "near", 0L, true, false, null, null, null, null, null, null, null, null, null, fromName, displayName, null, null, null, false, null, 16383904, null));
                JSONObject ack = (new JSONObject()).put("t", "ack").put("id", msgId).put("from", store.loadProfile().userId);
                this.sendPayload(endpointId, ack);
                if (!duplicate) {
                    NotificationHelper.notifyIncoming(this.context, 1, store.totalUnreadCount(), displayName + ": " + text, fromName, displayName);
                    this.listener.onMessageReceived(fromName, text, msgId);
                }
                // Sent on every accepted message, duplicates included, so listeners see refreshed
                // names and connection state.
                this.listener.onPeersChanged(this.getPeers());
            }
        }
    }

    /**
     * Snapshot of the current peer values, sorted by CaseInsensitiveComparator; later map changes
     * do not alter the returned list.
     */
    public final List getPeers() {
        Collection values = this.peers.values();
        return CollectionsKt.sortedWith(values, new CaseInsensitiveComparator());
    }

    /**
     * Blank or whitespace ids are ignored. Repeated calls overwrite, so the most recent endpoint
     * to carry a user's message wins for both the id and its alias.
     */
    public final void registerPeer(String endpointId, String peerUserId) {
        String name = StringsKt.trim(peerUserId).toString();
        if (!StringsKt.isBlank(name)) {
            this.endpointIds.put(name, endpointId);
            String alias = AliasUtil.aliasOf(name);
            if (alias != null) {
                this.endpointIds.put(alias, endpointId);
            }
        }
    }

    /**
     * Resolves a user id to an endpoint id in four steps, each tried only if the earlier ones
     * fail. It tries an exact key, then the lowercased key, then the first endpointIds key that
     * isSamePeer accepts. Last comes a connected peer whose userId equals the id or matches it by
     * isSamePeer. Blank input and no match both give null.
     */
    public final String findEndpointId(String peerUserId) {
        if (StringsKt.isBlank(peerUserId)) {
            return null;
        }
        String endpointId = (String) this.endpointIds.get(peerUserId);
        if (endpointId != null) {
            return endpointId;
        }
        // Locale.ROOT keeps lowercasing fixed across device languages; "I" always becomes "i".
        String lowered = peerUserId.toLowerCase(Locale.ROOT);
        endpointId = (String) this.endpointIds.get(lowered);
        if (endpointId != null) {
            return endpointId;
        }
        // Iteration order of a ConcurrentHashMap is unspecified, so when several keys match the
        // same peer, which endpoint is returned is not fixed.
        for (Object element : this.endpointIds.entrySet()) {
            Map.Entry entry = (Map.Entry) element;
            if (NearStore.isSamePeer((String) entry.getKey(), peerUserId)) {
                String value = (String) entry.getValue();
                if (value != null) {
                    return value;
                }
                break;
            }
        }
        for (Object element : this.peers.values()) {
            NearPeer peer = (NearPeer) element;
            if (peer.getConnected() && (Intrinsics.areEqual(peer.getUserId(), peerUserId) || NearStore.isSamePeer(peer.getUserId(), peerUserId))) {
                String value = peer.getEndpointId();
                if (value != null) {
                    return value;
                }
                break;
            }
        }
        return null;
    }

    /**
     * Runs from the EndpointTask posted 2 s after each send of a tracked message. It does nothing
     * once discovery is off and no endpoint is accepted. With tries starting at 0, it resends
     * twice, 2 s apart. The next run sees 2, removes the entry and reports the send as failed.
     * Acks removing the entry stop the loop, since a missing entry returns early.
     */
    public final void retryAck(String messageId) {
        ConcurrentHashMap.KeySetView accepted = this.acceptedEndpoints;
        if (!this.discovering && accepted.isEmpty()) {
            return;
        }
        PendingRadio pending = (PendingRadio) this.retries.get(messageId);
        if (pending == null) {
            return;
        }
        int attempt = pending.tries;
        if (attempt < 2) {
            attempt++;
            pending.tries = attempt;
            String endpointId = pending.endpointId;
            String target = accepted.contains(endpointId) ? endpointId : null;
            this.sendPayload(target != null ? target : endpointId, pending.json);
            this.handler.postDelayed(new EndpointTask(this, messageId, 0), 2000L);
        } else {
            this.retries.remove(messageId);
            this.listener.showStatus("Pas d’accusé radio — Internet prend le relais si possible");
            this.listener.onSendFailed(messageId);
        }
    }

    /**
     * Counts a failed link per endpoint and schedules another try with a linear backoff of attempt
     * × 700 ms: 700, 1400, 2100 and 2800 ms. The fifth failure only shows a give-up status, and
     * the count stays until stopAll. Nothing happens while not advertising.
     */
    public final void retryConnection(String endpointId, String error) {
        if (!this.advertising) {
            return;
        }
        Integer previous = (Integer) this.attempts.get(endpointId);
        int attempt = (previous == null ? 0 : previous) + 1;
        this.attempts.put(endpointId, attempt);
        String remoteName = (String) this.endpointNames.get(endpointId);
        String label = null;
        if (remoteName != null) {
            // Takes the display part after "|" of the advertised name. For "Babcdef12|Amina" the
            // label is "Amina"; a name without "|" is used whole.
            label = StringsKt.substringAfter(remoteName, '|', remoteName);
            if (StringsKt.isBlank(label)) {
                label = null;
            }
        }
        if (label == null) {
            label = (String) this.endpointNames.get(endpointId);
            if (label == null) {
                label = "le téléphone";
            }
        }
        if (attempt > 4) {
            this.listener.showStatus("Impossible de lier " + label + " — rapprochez-vous (1–2 m) et relancez le scan");
            return;
        }
        this.listener.showStatus(describeError(error) + " — essai " + attempt + "/4 avec " + label + "…");
        this.handler.postDelayed(new EndpointTask(this, endpointId, 1), attempt * 700L);
    }

    /**
     * Returns true once the bytes are handed to the client, not when they are delivered; later
     * send failures arrive at FailureCallback kind 0. JSON is encoded as UTF-8 and refused above
     * 30000 bytes. Any exception while encoding or calling the client becomes a status line and
     * false.
     */
    public final boolean sendPayload(String endpointId, JSONObject payload) {
        NearbyListener listener = this.listener;
        boolean sent = false;
        try {
            byte[] bytes = payload.toString().getBytes(this.charset);
            if (bytes.length > 30000) {
                listener.showStatus("Message trop long pour la radio");
            } else {
                Task<Void> sendTask = this.client.sendPayload(endpointId, Payload.fromBytes(bytes));
                sendTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new FailureCallback(this, 0));
                sent = true;
            }
        } catch (Exception e) {
            listener.showStatus("Envoi : ".concat(describeError(e.getMessage())));
        }
        return sent;
    }

    /**
     * Sends a file to a peer as two payloads: a mediaMeta bytes payload, then the file itself.
     * Returns the stored outgoing message, or null when there is no endpoint, the file is empty or
     * missing, the metadata send fails, or the file step throws. Accepted sizes run from 1 byte up
     * to 15728640 bytes, which is 15 × 1024 × 1024.
     */
    public final NearMessage sendFile(String peerUserId, File file, String kind, String mime, String fileName, String text) {
        try {
            String peerCanon = peerUserId;
            NearbyListener listener = this.listener;
            String endpointId = this.findEndpointId(peerUserId);
            if (endpointId == null) {
                return null;
            }
            if (file.isFile() && file.length() > 0L && file.length() <= 15728640L) {
                NearStore store = this.store;
                // The canonical id from NearStore is preferred for storage and metadata, with the
                // caller's id kept when it resolves to blank.
                String canonical = store.resolvePeerId(peerUserId);
                if (!StringsKt.isBlank(canonical)) {
                    peerCanon = canonical;
                }
                // One UUID serves as the mediaMeta id, the stored media file name and the message
                // id, so the receiver and local history share it.
                String mediaId = UUID.randomUUID().toString();
                String label;
                if (text != null && !StringsKt.isBlank(text)) {
                    label = text;
                } else if (Intrinsics.areEqual(kind, "audio")) {
                    label = "\ud83c\udfa4 Vocal";
                } else if (Intrinsics.areEqual(kind, "image")) {
                    label = "\ud83d\uddbc Photo";
                } else {
                    label = "\ud83d\udcce " + (StringsKt.isBlank(fileName) ? file.getName() : fileName);
                }
                JSONObject meta = new JSONObject().put("t", "mediaMeta").put("id", mediaId).put("kind", kind).put("mime", mime)
                        .put("fileName", StringsKt.isBlank(fileName) ? file.getName() : fileName).put("size", file.length()).put("text", label)
                        .put("ts", System.currentTimeMillis()).put("from", store.loadProfile().userId).put("name", store.loadProfile().displayName);
                // The file payload is only sent after the metadata has been handed to the client,
                // so the receiver can get the metadata first.
                if (!this.sendPayload(endpointId, meta)) {
                    return null;
                }
                try {
                    // Opening read-only checks that the file can be read before the payload is
                    // built; a failure lands in the catch below and shows a status.
                    ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                    long length = file.length();
                    Uri uri = Uri.fromFile(file);
                    if (descriptor == null) {
                        throw new NullPointerException("Cannot create Payload.File from null ParcelFileDescriptor.");
                    }
                    if (uri == null) {
                        throw new NullPointerException("Cannot create Payload.File from null Uri");
                    }
                    descriptor.close();
                    Payload payload = Payload.fromFile(file);
                    // The payload id links later file-transfer events back to this metadata.
                    // peerCanon is added after the metadata was serialised, so it stays local and
                    // is not sent.
                    this.sentPayloads.put(payload.getId(), meta.put("peerCanon", peerCanon));
                    this.client.sendPayload(endpointId, payload);
                    // The stored copy's extension depends only on the MIME prefix, so "image/png"
                    // is still saved as "jpg", and unknown types get "bin".
                    String extension = StringsKt.startsWith(mime, "image/", false) ? "jpg"
                            : StringsKt.startsWith(mime, "audio/", false) ? "m4a"
                            : StringsKt.startsWith(mime, "video/", false) ? "mp4" : "bin";
                    // Reads the whole file into memory to keep a local copy; the 15 MiB cap above
                    // bounds this allocation.
                    byte[] bytes = FilesKt.readBytes(file);
                    String localPath = store.saveMediaFile(bytes, mediaId, extension);
                    String shownName = StringsKt.isBlank(fileName) ? file.getName() : fileName;
                    Long size = file.length();
                    String fromId = store.loadProfile().userId;
                    String fromName = store.loadProfile().displayName;
                    NearMessage message = new NearMessage(mediaId, peerCanon, label, true, "near", 0L, false, false, kind, mediaId, mime, shownName, size,
                            localPath, null, null, null, fromId, fromName, null, null, null, false, null, 16367648,
                            null);
                    store.saveMessage(message);
                    listener.showStatus("Fichier Near envoi…");
                    return message;
                } catch (Exception e) {
                    String message = e.getMessage();
                    // Long exception messages are cut to 60 characters, and the class name stands
                    // in when there is no message.
                    listener.showStatus("Fichier Near : " + (message != null ? StringsKt.take(message, 60) : e.getClass().getSimpleName()));
                }
            }
            return null;
        } catch (JSONException e) {
            // JSONObject.put can throw a checked JSONException; it is rethrown unchanged without
            // being declared on this method.
            throw sneakyThrow(e);
        }
    }

    /**
     * Decides which side of a pair sends the connection request. The local advertised name is
     * compared with the remote advertised name, and true means the local name sorts first, so this
     * side asks. For example, "Babc|X" against "Bxyz|Y" gives true here, and the other device's
     * own comparison gives false. Equal names fall back to comparing hash codes.
     */
    public final boolean shouldYieldTo(String otherUserId) {
        int order = this.buildLocalName().compareTo(otherUserId);
        return order != 0 ? order < 0 : this.store.loadProfile().userId.hashCode() < otherUserId.hashCode();
    }

    /**
     * Stops every Nearby operation and forgets all link and retry state, then reports an empty
     * peer list. Each client stop call sits in its own try, so a throw from one does not skip the
     * others; the exception is wrapped and discarded.
     */
    public final void stopAll() {
        ConnectionsClient client = this.client;
        this.started = false;
        this.stopped = true;
        this.discovering = false;
        this.restarting = false;
        this.retries.clear();
        // A null token removes every posted callback and message, including pending ack retries,
        // connection retries and the restart task.
        this.handler.removeCallbacksAndMessages(null);
        this.pendingConnections.clear();
        this.acceptedEndpoints.clear();
        this.attempts.clear();
        this.endpointNames.clear();
        this.advertising = false;

        try {
            client.stopAdvertising();
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }

        try {
            client.stopDiscovery();
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }

        try {
            client.stopAllEndpoints();
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }

        // Peers and routes are cleared only after the client calls, so findEndpointId keeps
        // working until the links are actually torn down.
        this.peers.clear();
        this.endpointIds.clear();
        this.listener.onPeersChanged(CollectionsKt.emptyList());
        this.listener.showStatus("Scan arrêté");
    }

    /**
     * Stops scanning but keeps advertising, and only connected peers remain in the reported list.
     * While advertising, relinkFoundEndpoints is scheduled after 4 s so links with already seen
     * endpoints can still be made.
     */
    public final void stopDiscovery() {
        this.discovering = false;
        this.restarting = false;

        try {
            ConnectionsClient client = this.client;
            client.stopDiscovery();
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }

        Handler handler = this.handler;
        Runnable restartTask = this.restartTask;
        // Removing the earlier posting first keeps only one pending restart, however often this is
        // called.
        handler.removeCallbacks(restartTask);
        if (this.advertising) {
            handler.postDelayed(restartTask, 4000L);
        }

        this.listener.showStatus("Joignable actif — radar Nearby arrêté");
        ArrayList connected = new ArrayList();
        for (Object element : this.peers.values()) {
            if (((NearPeer) element).getConnected()) {
                connected.add(element);
            }
        }

        this.listener.onPeersChanged(CollectionsKt.toList(connected));
    }

    /** Set by MainActivity once it has started this manager. */
    public boolean started;
    /** Set by stopAll, cleared when advertising starts again (the background service reads it). */
    public boolean stopped;

    /**
     * Starts the Nearby radar: discovers the endpoints advertising the Near service id. On success the scan
     * counts as running (ScanStateLambda 1); a failure is reported, an already running scan counts as running
     * (FailureCallback 2).
     */
    public final void startDiscovery() {
        // The flag turns true before the client answers, so retryAck and the other checks treat
        // the scan as running while the request is still in flight.
        this.discovering = true;
        Task<Void> discoveryTask = this.client.startDiscovery("com.nordevex.baobab.near", this.discoveryCallback,
                new DiscoveryOptions.Builder().setStrategy(NearbyManager.strategy).build());
        Executor executor = TaskExecutors.MAIN_THREAD;
        discoveryTask.addOnSuccessListener(executor, new ResultForwarder(new ScanStateLambda(this, 1), 1));
        discoveryTask.addOnFailureListener(executor, new FailureCallback(this, 2));
    }

    /**
     * The restart task: while advertising, asks again for a link to every endpoint seen but not linked
     * (requestConnection keeps one initiator per pair) and republishes the peer list.
     */
    public final void relinkFoundEndpoints() {
        if (!this.advertising) {
            return;
        }
        // Iterates over a copy of the keys, since requestConnection and client callbacks can
        // change endpointNames during the loop.
        for (Object endpointId : new ArrayList(this.endpointNames.keySet())) {
            if (!this.acceptedEndpoints.contains(endpointId) && !this.pendingConnections.contains(endpointId)) {
                requestConnection(this, (String) endpointId);
            }
        }
        this.listener.onPeersChanged(this.getPeers());
    }

    /**
     * A listener for callers that only want peers found and messages received (the background service).
     * Every NearbyListener event is handed on to these three methods or ignored.
     */
    public interface Listener extends NearbyListener {
        void onItemFound(String name, String endpointId);

        void onItemRemoved(String endpointId);

        void onMessageReceived(String from, String message);

        @Override
        default void onPeersChanged(List list) {
            // Calls onItemFound for every peer on every change, connected or not. An
            // implementation sees the same peer many times, and nothing here ever calls
            // onItemRemoved.
            for (Object element : list) {
                NearPeer peer = (NearPeer) element;
                onItemFound(peer.getDisplayName(), peer.getEndpointId());
            }
        }

        @Override
        default void onMessageReceived(String peerId, String text, String messageId) {
            // The message id is dropped, so this listener cannot tell duplicates or acks apart by
            // id.
            onMessageReceived(peerId, text);
        }

        @Override
        default void showStatus(String status) {
        }

        @Override
        default void onTyping(String peerId, boolean typing) {
        }

        @Override
        default void onSendFailed(String messageId) {
        }

        @Override
        default void onGalleryReceived(String peerId, ArrayList photos) {
        }

        @Override
        default void onPeerUpdated(NearPeer peer) {
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure means the cast to T is not checked at run time, so the checked exception
        // leaves unchanged. The declared RuntimeException return lets callers write "throw
        // sneakyThrow(e)", but the method never returns.
        throw (T) thrown;
    }
}
