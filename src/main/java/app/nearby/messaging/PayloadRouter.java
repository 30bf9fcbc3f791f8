/*
 * Runs one deferred Nearby callback, with the branch chosen by kind. Kind 0 passes a connection
 * result carrying the stored Status to a ConnectionLifecycleCallback. Kind 1 is the app's peer
 * protocol: FILE payloads are parked in the manager's pendingFiles, and BYTES payloads are parsed
 * as one JSON object and dispatched on its "t" field to handlers for hello, chat, sealed, ack,
 * media metadata, multi-hop relay, gallery, typing and ping packets. Any other kind turns a
 * transfer update into a failure. The handlers share the NearbyManager's peers map, store,
 * listener and sendPayload, and every throwable leaves unwrapped.
 */
package app.nearby.messaging;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.internal.ListenerHolder;
import app.nearby.NearMessaging;
import app.ui.NearPeer;
import app.ui.NearFileReceiver;
import app.ui.NearFriend;
import app.ui.NearMessage;
import app.ui.NearProfile;
import app.ui.NearStore;
import app.ui.NearbyManager;
import app.ui.NearbyListener;

import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The types of receiver and argument depend on kind: a ConfigBundle and a Status for 0, a
 * SessionBundle and a Payload for 1, and an endpoint id String and a PayloadTransferUpdate for any
 * other kind.
 */
public final class PayloadRouter implements ListenerHolder.Notifier {
    public final int kind;
    public final Object receiver;
    public final Object argument;

    public PayloadRouter(Object receiver, Object argument, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final void notifyListener(Object object) {
        try {
            switch (this.kind) {
                case 0: {
                    // Only the bundle's endpointId is read.
                    ConfigBundle configBundle = (ConfigBundle) this.receiver;
                    ((ConnectionLifecycleCallback) object).onConnectionResult(configBundle.endpointId, new ConnectionResolution((Status) this.argument));
                    return;
                }
                case 1: {
                    final SessionBundle bundle = (SessionBundle) this.receiver;
                    final NearFileReceiver fileReceiver = (NearFileReceiver) object;
                    final String endpointId = bundle.endpointId;
                    final Payload payload = (Payload) this.argument;
                    Intrinsics.checkNotNullParameter(endpointId, "endpointId");
                    Intrinsics.checkNotNullParameter(payload, "payload");

                    // All protocol state below comes from this manager, so every handler reads and
                    // writes the same maps and store.
                    final NearbyManager nearbyManager = fileReceiver.manager;
                    final int type = payload.getType();
                    // type 2 carries a file, type 1 carries JSON encoded as bytes
                    if (type == Payload.Type.FILE) {
                        // The file payload is stored under its payload id and nothing more is done
                        // with it here.
                        nearbyManager.pendingFiles.put(payload.getId(), payload);
                    } else if (type == Payload.Type.BYTES) {
                        byte[] payloadBytes = payload.asBytes();
                        if (payloadBytes != null) {
                            // The text is decoded with the manager's charset, so the sender must
                            // have encoded it the same way.
                            final String json = new String(payloadBytes, nearbyManager.charset);
                            Object parsed;
                            // A parse failure is caught as a Kotlin Result failure and then turned
                            // into null, so malformed JSON or a top-level array is dropped
                            // silently.
                            try {
                                parsed = new JSONObject(json);
                            } catch (Throwable t) {
                                parsed = ResultKt.createFailure(t);
                            }
                            final JSONObject jsonObject = (JSONObject) (parsed instanceof Failure ? null : parsed);
                            if (jsonObject != null) {
                                // optString gives "" rather than null for a missing key, so a
                                // packet without "t" reaches the default branch.
                                final String packetType = jsonObject.optString("t");
                                if (packetType != null) {
                                    final ConcurrentHashMap<String, NearPeer> peers = nearbyManager.peers;
                                    final Context context = nearbyManager.context;
                                    final NearbyListener listener = nearbyManager.listener;
                                    final NearStore store = nearbyManager.store;
                                    switch (packetType) {
                                        // Unknown types, including an empty one, are ignored.
                                        default: {
                                            return;
                                        }
                                        case "friend":
                                        // Both types announce a peer's identity. The name defaults
                                        // to Baobab and the bio to an empty string.
                                        case "hello": {
                                            final String userId = jsonObject.optString("userId");
                                            final String name = jsonObject.optString("name", "Baobab");
                                            final String bio = jsonObject.optString("bio", "");
                                            Intrinsics.checkNotNull(userId);
                                            // A packet without userId is dropped before any key,
                                            // peer or friend record is written.
                                            if (StringsKt.isBlank(userId)) {
                                                return;
                                            }
                                            final String pubKey = jsonObject.optString("pubKey");
                                            // A blank pubKey is saved as null rather than as an
                                            // empty string.
                                            PeerKeyStore.savePublicKey(context, userId, StringsKt.isBlank(pubKey) ? null : pubKey);
                                            // The endpoint is bound to the user id first. Then the
                                            // store returns the alias that keys the peer, the
                                            // friend record and later the message history.
                                            nearbyManager.registerPeer(endpointId, userId);
                                            final String alias = store.registerEndpointAlias(endpointId, userId, name);
                                            Intrinsics.checkNotNull(name);
                                            Intrinsics.checkNotNull(bio);
                                            final NearPeer peer = new NearPeer(endpointId, alias, name, bio, true);
                                            // This replaces any earlier peer record for the
                                            // endpoint, including its name and bio.
                                            peers.put(endpointId, peer);
                                            final long currentTimeMillis = System.currentTimeMillis();
                                            store.saveFriend(new NearFriend(alias, name, null, bio, 0L, currentTimeMillis, endpointId, 20, null));
                                            // Listeners get the full peer list first and then the
                                            // single changed peer.
                                            listener.onPeersChanged(nearbyManager.getPeers());
                                            listener.onPeerUpdated(peer);
                                            return;
                                        }
                                        case "sealed": {
                                            // Sealed packets go whole to the manager, and this
                                            // code does not inspect them.
                                            nearbyManager.handleChatMessage(endpointId, jsonObject);
                                            return;
                                        }
                                        case "chat": {
                                            final String from = jsonObject.optString("from");
                                            final String text = jsonObject.optString("text");
                                            // Without an id, each delivery gets a fresh random
                                            // UUID, so the duplicate scan below can only match
                                            // messages that carried their own id.
                                            final String messageId = jsonObject.optString("id", UUID.randomUUID().toString());
                                            final String toField = jsonObject.optString("to");
                                            // A blank recipient becomes null, which means the
                                            // message is accepted on any device.
                                            final String to = StringsKt.isBlank(toField) ? null : toField;
                                            Intrinsics.checkNotNull(from);
                                            if (StringsKt.isBlank(from)) {
                                                return;
                                            }
                                            Intrinsics.checkNotNull(text);
                                            // a message addressed to someone else is ignored
                                            if (StringsKt.isBlank(text)
                                                    || (to != null && !StringsKt.isBlank(to))
                                                    && !NearStore.isSamePeer(to, store.loadProfile().userId)) {
                                                return;
                                            }
                                            nearbyManager.registerPeer(endpointId, from);
                                            final String nameField = jsonObject.optString("name");
                                            // A blank name field is passed as null instead of as
                                            // an empty string.
                                            final String alias = store.registerEndpointAlias(endpointId, from, StringsKt.isBlank(nameField) ? null : nameField);
                                            final NearPeer peer = peers.get(endpointId);
                                            String name;
                                            // Fallback sender name: the current peer's display
                                            // name, else Baobab. It is used only when the packet
                                            // has no name field; for example, a packet without a
                                            // name from an endpoint whose peer is shown as X
                                            // yields senderName X.
                                            if (peer == null || (name = peer.getDisplayName()) == null) {
                                                name = "Baobab";
                                            }
                                            final String senderName = jsonObject.optString("name", name);
                                            Intrinsics.checkNotNull(senderName);
                                            // The new peer record replaces the old one and resets
                                            // the bio to empty.
                                            peers.put(endpointId, new NearPeer(endpointId, alias, senderName, "", true));
                                            final long currentTimeMillis = System.currentTimeMillis();
                                            store.saveFriend(new NearFriend(alias, senderName, null, null, 0L, currentTimeMillis, endpointId, 28, null));
                                            // The duplicate check scans the stored history for
                                            // this alias by message id before the new copy is
                                            // saved.
                                            final List<NearMessage> messages = store.messagesFor(alias);
                                            boolean alreadySeen = false;
                                            final Iterator<NearMessage> iterator = messages.iterator();
                                            while (iterator.hasNext()) {
                                                if (Intrinsics.areEqual(iterator.next().id, messageId)) {
                                                    alreadySeen = true;
                                                    break;
                                                }
                                            }
                                            Intrinsics.checkNotNull(messageId);
                                            // The message is saved whether or not it was already
                                            // seen.
                                            store.saveMessage(new NearMessage(messageId, alias, text, false, "near", 0L, true, false, null, null, null, null, null, null, null, null, null, alias, senderName, null, null, null, false, null, 16383904, null));
                                            // An ack is sent back on every receipt, duplicates
                                            // included, so a sender whose copy was already stored
                                            // still gets confirmation.
                                            final JSONObject ack = new JSONObject().put("t", "ack").put("id", messageId).put("from", store.loadProfile().userId);
                                            Intrinsics.checkNotNullExpressionValue(ack, "put(...)");
                                            nearbyManager.sendPayload(endpointId, ack);
                                            // Only the first copy of an id raises a notification
                                            // and onMessageReceived, so resent messages do not
                                            // alert twice.
                                            if (!alreadySeen) {
                                                NotificationHelper.notifyIncoming(nearbyManager.context, 1, store.totalUnreadCount(), senderName + ": " + text, alias, senderName);
                                                listener.onMessageReceived(alias, text, messageId);
                                            }
                                            // The peer list is refreshed even for duplicates,
                                            // because the peer record was replaced above.
                                            listener.onPeersChanged(nearbyManager.getPeers());
                                            return;
                                        }
                                        case "ack": {
                                            final String messageId = jsonObject.optString("id");
                                            Intrinsics.checkNotNull(messageId);
                                            // Acks with a blank id are ignored.
                                            if (StringsKt.isBlank(messageId)) {
                                                return;
                                            }
                                            // The retry entry is cleared even when no stored
                                            // message matches the id.
                                            nearbyManager.retries.remove(messageId);
                                            // The ack does not name a conversation, so every
                                            // peer's history is searched, and a history is
                                            // rewritten only if it holds the id.
                                            for (String peerId : store.allPeerIds()) {
                                                final List<NearMessage> messages = store.loadMessages(peerId);
                                                boolean found = false;
                                                final Iterator<NearMessage> iterator = messages.iterator();
                                                while (iterator.hasNext()) {
                                                    if (Intrinsics.areEqual(iterator.next().id, messageId)) {
                                                        found = true;
                                                        break;
                                                    }
                                                }
                                                if (found) {
                                                    // This rebuilds the list in its original order and
                                                    // swaps each matching message for an updated copy.
                                                    // collectionSizeOrDefault only presizes the list to
                                                    // the message count.
                                                    final ArrayList<NearMessage> updated = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(messages, 10));
                                                    for (NearMessage message : messages) {
                                                        if (Intrinsics.areEqual(message.id, messageId)) {
                                                            message = NearMessage.copy(message, null, "near", true, false, null, null, null, null, 16777135);
                                                        }
                                                        updated.add(message);
                                                    }
                                                    // This is written once per peer whose history
                                                    // contained the id.
                                                    store.saveMessages(peerId, updated);
                                                }
                                            }
                                            listener.showStatus("Accusé radio reçu");
                                            listener.onSendFailed(messageId);
                                            return;
                                        }
                                        case "mediaMeta": {
                                            // The metadata is kept per endpoint, so a second
                                            // mediaMeta from the same endpoint replaces the first.
                                            nearbyManager.pendingAcks.put(endpointId, jsonObject);
                                            return;
                                        }
                                        case "relay": {
                                            final String relayId = jsonObject.optString("id");
                                            final String to = jsonObject.optString("to");
                                            Intrinsics.checkNotNull(relayId);
                                            // Relays without an id are dropped, because the id
                                            // drives both the seen check and the default message
                                            // id.
                                            if (StringsKt.isBlank(relayId)) {
                                                return;
                                            }
                                            Intrinsics.checkNotNull(to);
                                            // Processing continues only if to is set,
                                            // rememberSeenId returns true and the relay is not
                                            // expired. The seen check runs before both delivery
                                            // and forwarding.
                                            if (StringsKt.isBlank(to) || !NearMessaging.rememberSeenId(context, relayId)
                                                    || NearMessaging.isRelayExpired(jsonObject)) {
                                                return;
                                            }
                                            // A relay addressed to this profile is unwrapped and
                                            // delivered here and is never forwarded.
                                            if (NearStore.isSamePeer(to, store.loadProfile().userId)) {
                                                final JSONObject inner = jsonObject.optJSONObject("payload");
                                                if (inner == null) {
                                                    return;
                                                }
                                                final String innerType = inner.optString("t");
                                                // Sealed inner payloads go to the same handler as
                                                // direct sealed packets.
                                                if (Intrinsics.areEqual(innerType, "sealed")) {
                                                    nearbyManager.handleChatMessage(endpointId, inner);
                                                    return;
                                                }
                                                // Any inner type other than sealed or chat is
                                                // dropped.
                                                if (!Intrinsics.areEqual(innerType, "chat")) {
                                                    return;
                                                }
                                                String from = inner.optString("from");
                                                // The inner sender wins, and the outer from is used
                                                // only when the inner one is blank.
                                                if (StringsKt.isBlank(from)) {
                                                    from = jsonObject.optString("from");
                                                }
                                                final String text = inner.optString("text");
                                                // The inner id defaults to the relay id, so the
                                                // duplicate check and the ack fall back to the relay
                                                // id.
                                                final String messageId = inner.optString("id", relayId);
                                                Intrinsics.checkNotNull(from);
                                                if (StringsKt.isBlank(from)) {
                                                    return;
                                                }
                                                Intrinsics.checkNotNull(text);
                                                if (StringsKt.isBlank(text)) {
                                                    return;
                                                }
                                                // endpointId is the neighbour that delivered the
                                                // relay, so the original sender's user id is bound
                                                // to that neighbour's endpoint.
                                                nearbyManager.registerPeer(endpointId, from);
                                                final String nameField = inner.optString("name");
                                                final String alias = store.registerEndpointAlias(endpointId, from, StringsKt.isBlank(nameField) ? null : nameField);
                                                // Unlike direct chat, the name fallback here is
                                                // always Baobab, and no peer or friend record is
                                                // written.
                                                final String senderName = inner.optString("name", "Baobab");
                                                final List<NearMessage> messages = store.messagesFor(alias);
                                                boolean alreadySeen = false;
                                                final Iterator<NearMessage> iterator = messages.iterator();
                                                while (iterator.hasNext()) {
                                                    if (Intrinsics.areEqual(iterator.next().id, messageId)) {
                                                        alreadySeen = true;
                                                        break;
                                                    }
                                                }
                                                Intrinsics.checkNotNull(messageId);
                                                store.saveMessage(new NearMessage(messageId, alias, text, false, "near", 0L, true, false, null, null, null, null, null, null, null, null, null, alias, senderName, null, null, null, false, null, 16383904, null));
                                                // The ack goes to the neighbouring endpoint that
                                                // delivered the relay, not along the mesh to the
                                                // origin.
                                                final JSONObject ack = new JSONObject().put("t", "ack").put("id", messageId).put("from", store.loadProfile().userId);
                                                Intrinsics.checkNotNullExpressionValue(ack, "put(...)");
                                                nearbyManager.sendPayload(endpointId, ack);
                                                // On this path only the listener is told, with no
                                                // notification, and only for an id not yet stored.
                                                if (!alreadySeen) {
                                                    listener.onMessageReceived(alias, text, messageId);
                                                }
                                                return;
                                            }
                                            // Forwarding needs a positive ttl, and a missing ttl
                                            // counts as 0, which ends the relay here.
                                            if (NearMessaging.isRelayExpired(jsonObject) || jsonObject.optInt("ttl", 0) <= 0) {
                                                return;
                                            }
                                            final NearProfile profile = store.loadProfile();
                                            final String lastHop = jsonObject.optString("lastHop");
                                            final String userId = profile.userId;
                                            // A relay whose lastHop already names this user is not
                                            // sent on again.
                                            if (NearStore.isSamePeer(lastHop, userId)) {
                                                return;
                                            }
                                            // nextRelayHop builds the copy that is sent on, and
                                            // its hop field is shown in the status line below.
                                            final JSONObject forwarded = NearMessaging.nextRelayHop(userId, jsonObject);
                                            // The forwarded copy is queued before it is sent to
                                            // the neighbours connected right now.
                                            NearMessaging.queuePendingRelay(context, forwarded);
                                            // forward to every connected endpoint except the one it came from
                                            for (String peerEndpoint : (ConcurrentHashMap.KeySetView<String, ?>) nearbyManager.acceptedEndpoints) {
                                                if (!Intrinsics.areEqual(peerEndpoint, endpointId)) {
                                                    Intrinsics.checkNotNull(peerEndpoint);
                                                    nearbyManager.sendPayload(peerEndpoint, forwarded);
                                                }
                                            }
                                            listener.showStatus("Mesh · relay hop " + forwarded.optInt("hop"));
                                            return;
                                        }
                                        case "gallery": {
                                            // Unlike the other handlers, this one does not
                                            // register the peer. It only maps the sender's user id
                                            // to this endpoint in endpointIds.
                                            final String from = jsonObject.optString("from");
                                            Intrinsics.checkNotNull(from);
                                            if (StringsKt.isBlank(from)) {
                                                return;
                                            }
                                            nearbyManager.endpointIds.put(from, endpointId);
                                            // A packet without a photos array ends here with no UI
                                            // update.
                                            final JSONArray photos = jsonObject.optJSONArray("photos");
                                            if (photos == null) {
                                                return;
                                            }
                                            final ArrayList list = new ArrayList<>();
                                            final int length = photos.length();
                                            for (int i = 0; i < length; i++) {
                                                // Non-object entries, blank b64 fields and
                                                // undecodable data each skip only that entry, so one
                                                // bad photo does not drop the rest.
                                                final JSONObject photo = photos.optJSONObject(i);
                                                if (photo == null) {
                                                    continue;
                                                }
                                                final String b64 = photo.optString("b64");
                                                Intrinsics.checkNotNull(b64);
                                                if (StringsKt.isBlank(b64)) {
                                                    continue;
                                                }
                                                Object decoded;
                                                try {
                                                    // Base64.decode throws IllegalArgumentException on
                                                    // bad input, and the catch below turns that into
                                                    // null.
                                                    decoded = Base64.decode(b64, Base64.DEFAULT);
                                                } catch (Throwable t) {
                                                    decoded = ResultKt.createFailure(t);
                                                }
                                                if (decoded instanceof Failure) {
                                                    decoded = null;
                                                }
                                                final byte[] bytes = (byte[]) decoded;
                                                if (bytes == null) {
                                                    continue;
                                                }
                                                // The file name uses the first 8 characters of the
                                                // sender id and the array index, so from abcdefghij
                                                // at index 2 becomes near-gal-abcdefgh-2 with
                                                // extension jpg. Skipped entries still use up their
                                                // index.
                                                final String savedPath = store.saveMediaFile(bytes, "near-gal-" + StringsKt.take(from, 8) + "-" + i, "jpg");
                                                list.add(savedPath);
                                                // Copies go to the profile gallery only while it has
                                                // fewer than 10 entries. The size is checked again
                                                // on the list that is then appended to.
                                                if (store.loadProfile().galleryPaths.size() < 10) {
                                                    final List<String> galleryPaths = store.loadProfile().galleryPaths;
                                                    if (galleryPaths.size() < 10) {
                                                        final File savedFile = new File(savedPath);
                                                        if (savedFile.isFile()) {
                                                            // also keep a copy in the profile gallery
                                                            final File galleryFile = new File(store.photosDir, "g-near-" + System.currentTimeMillis() + ".jpg");
                                                            Object copied;
                                                            try {
                                                                // Overwrite is false and the buffer size is 8192
                                                                // bytes.
                                                                FilesKt.copyTo(savedFile, galleryFile, false, 8192);
                                                                final String absolutePath = galleryFile.getAbsolutePath();
                                                                Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                                                                galleryPaths.add(absolutePath);
                                                                // The whole path list is saved after each photo is
                                                                // added.
                                                                store.saveGallery(galleryPaths);
                                                                copied = galleryFile.getAbsolutePath();
                                                            } catch (final Throwable t) {
                                                                copied = ResultKt.createFailure(t);
                                                            }
                                                            // A failed gallery copy is ignored, and the received
                                                            // photo stays in list.
                                                            if (copied instanceof Failure) {
                                                                copied = null;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // The UI is told only if at least one photo was saved.
                                            // The status uses the name field, or else the first 6
                                            // characters of the sender id, followed by the count.
                                            if (!list.isEmpty()) {
                                                listener.onGalleryReceived(from, list);
                                                final String senderName = jsonObject.optString("name", StringsKt.take(from, 6));
                                                listener.showStatus("Galerie reçue de " + senderName + " (" + list.size() + ")");
                                            }
                                            return;
                                        }
                                        case "typing": {
                                            final String from = jsonObject.optString("from");
                                            final String toField = jsonObject.optString("to");
                                            final String to;
                                            if (StringsKt.isBlank(toField)) {
                                                to = null;
                                            } else {
                                                to = toField;
                                            }
                                            // on defaults to true, so a typing packet without it
                                            // counts as typing started.
                                            final boolean typing = jsonObject.optBoolean("on", true);
                                            Intrinsics.checkNotNull(from);
                                            // As in chat, && binds tighter than ||, so this drops
                                            // a blank sender or a packet addressed to someone
                                            // other than this profile.
                                            if (StringsKt.isBlank(from)
                                                    || (to != null && !StringsKt.isBlank(to))
                                                    && !NearStore.isSamePeer(to, store.loadProfile().userId)) {
                                                return;
                                            }
                                            nearbyManager.registerPeer(endpointId, from);
                                            // The alias is fetched with a null name, and no peer
                                            // record is changed.
                                            listener.onTyping(store.registerEndpointAlias(endpointId, from, null), typing);
                                            return;
                                        }
                                        case "ping":
                                        case "pong": {
                                            // ping and pong share this case, but only ping is
                                            // answered, so a pong ends the exchange instead of
                                            // looping.
                                            if (Intrinsics.areEqual(jsonObject.optString("t"), "ping")) {
                                                final JSONObject pong = new JSONObject().put("t", "pong").put("from", store.loadProfile().userId);
                                                Intrinsics.checkNotNullExpressionValue(pong, "put(...)");
                                                nearbyManager.sendPayload(endpointId, pong);
                                            }
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                default: {
                    // Rebuilds the given update with the same payload id and byte counts but a
                    // FAILURE status. It then passes it to the receiver under the endpoint id held
                    // in receiver.
                    final NearFileReceiver fileReceiver = (NearFileReceiver) object;
                    final PayloadTransferUpdate payloadUpdate = (PayloadTransferUpdate) this.argument;
                    final PayloadTransferUpdate.Builder failed = new PayloadTransferUpdate.Builder();
                    failed.setPayloadId(payloadUpdate.getPayloadId());
                    failed.setBytesTransferred(payloadUpdate.getBytesTransferred());
                    failed.setTotalBytes(payloadUpdate.getTotalBytes());
                    failed.setStatus(PayloadTransferUpdate.Status.FAILURE);
                    fileReceiver.onPayloadUpdate((String) this.receiver, failed.build());
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Every throwable, including a ClassCastException when kind and object do not match,
            // leaves unchanged and is not wrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public final void onNotifyListenerFailed() {
    }

    /**
     * The app's PayloadCallback.onPayloadReceived: NearFileReceiver hands each received payload here
     * (kind 1 above), as the Nearby listener holder would.
     */
    public static void onPayloadReceived(NearFileReceiver receiver, String endpointId, Payload payload) {
        // Kind 1 reads only the bundle's endpointId, so the other SessionBundle fields are left
        // null, false or 0.
        new PayloadRouter(new SessionBundle(endpointId, null, false, 0, null, null), payload, 1).notifyListener(receiver);
    }

    // rethrows checked exceptions such as JSONException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
