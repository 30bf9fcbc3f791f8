/*
 * Sends the trimmed text of a chat input to a peer or a group. Group ids go straight to group
 * sending. For a peer it tries paths in order: a direct send to a known nearby endpoint, then a
 * direct Bluetooth send, then a sealed mesh relay over nearby endpoints and after that a Bluetooth
 * broadcast. If all of these fail and the message is marked pendingOnline, it hands over to online
 * delivery. After the message is created, every outcome clears the input, stops the typing flag,
 * resets the reply target, reopens the chat and shows a toast naming the path used. Any throwable
 * is rethrown unchanged.
 */
package app.ui;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.nearby.NearMessaging;
import androidx.appcompat.app.AppCompatActivity;
import com.nordevex.baobab.MainActivity;
import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.collections.EmptyList;
import app.ui.NearCrypto;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;

public final class SendMessageClickListener implements View.OnClickListener {
    public final EditText input;
    public final NearHubScreen owner;
    public final String peerId;
    public final String titleName;

    public SendMessageClickListener(EditText editText, NearHubScreen chatFragment, String peerId, String titleName) {
        this.input = editText;
        this.peerId = peerId;
        this.owner = chatFragment;
        this.titleName = titleName;
    }

    @Override
    public final void onClick(View view) {
        try {
            EditText input = this.input;
            Intrinsics.checkNotNullParameter(input, "$input");
            String peerId = this.peerId;
            Intrinsics.checkNotNullParameter(peerId, "$peerId");
            NearHubScreen fragment = this.owner;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            String titleName = this.titleName;
            Intrinsics.checkNotNullParameter(titleName, "$titleName");
            Editable text = input.getText();
            String raw;
            // A null Editable becomes an empty string, so blank or missing input returns before
            // anything is sent or cleared.
            String typed = (text == null || (raw = text.toString()) == null) ? null : StringsKt.trim(raw).toString();
            if (typed == null) {
                typed = "";
            }
            if (typed.length() == 0) {
                return;
            }
            // The prefix test is case-sensitive. For example, "group:abc" sends to group id "abc"
            // and returns before any radio path. The input is not cleared here; that is left to
            // the reload callback.
            if (StringsKt.startsWith(peerId, "group:", false)) {
                String userId = StringsKt.removePrefix(peerId, "group:");
                NearMessaging.sendGroupMessage(fragment.store, userId, typed, NearHubScreen.replyTarget, null);
                NearMessaging.loadConversations(fragment.activity, fragment.store, new PeerUpdateLambda(input, fragment, peerId, titleName));
                return;
            }
            boolean endpointKnown = false;
            final AppCompatActivity appContext = fragment.activity;
            // The managers are available only when the host is a MainActivity. Otherwise both are
            // null and only the online path can apply.
            MainActivity mainActivity = appContext instanceof MainActivity ? (MainActivity) appContext : null;
            final NearbyManager nearbyManager = mainActivity != null ? mainActivity.nearDiscovery : null;
            final BleMeshManager bleMeshManager = mainActivity != null ? mainActivity.nearBle : null;
            NearMessage outgoing = NearMessaging.createOutgoingMessage(fragment.store, peerId, typed, NearHubScreen.replyTarget, null);
            // A null result means the contact could not be resolved. The user is told, and the
            // input and reply state stay as they are.
            if (outgoing == null) {
                fragment.toast("Contact invalide — scannez l’entourage ou collez l’UUID complet");
                return;
            }
            String peerUserId = outgoing.peerId;
            // The created message may carry a different id than the one typed, such as a full id.
            // The open chat key then follows the message's id.
            if (!Intrinsics.areEqual(peerUserId, peerId)) {
                NearHubScreen.currentChatKey = peerUserId;
            }
            if (nearbyManager != null) {
                Intrinsics.checkNotNullParameter(peerUserId, "peerUserId");
                if (nearbyManager.findEndpointId(peerUserId) != null) {
                    endpointKnown = true;
                }
            }
            final String messageId = outgoing.id;
            long createdAt = outgoing.createdAt;
            TextView textView = input;
            final String messageText = outgoing.text;

            // Direct send to a known nearby endpoint.
            boolean sentNearby = false;
            if (endpointKnown) {
                nearbyManager.getClass();
                String endpointId = nearbyManager.findEndpointId(peerUserId);
                if (endpointId != null) {
                    // The direct payload holds type, id, text and timestamp, then sender,
                    // recipient, display name and reply fields. Reply fields use empty strings
                    // when absent.
                    JSONObject payload = new JSONObject().put("t", "chat").put("id", messageId).put("text", messageText)
                            .put("ts", createdAt);
                    NearStore nearStore = nearbyManager.store;
                    JSONObject withFrom = payload.put("from", nearStore.loadProfile().userId);
                    String resolved = nearStore.resolvePeer(peerUserId);
                    // The recipient is the resolved peer id unless that is blank, in which case
                    // the raw peer id is used.
                    JSONObject withName = withFrom.put("to", StringsKt.isBlank(resolved) ? peerUserId : resolved)
                            .put("name", nearStore.loadProfile().displayName);
                    String replyToId = outgoing.replyToId;
                    JSONObject withReplyId = withName.put("replyToId", replyToId == null ? "" : replyToId);
                    String replyToText = outgoing.replyToText;
                    JSONObject message = withReplyId.put("replyToText", replyToText == null ? "" : replyToText);
                    String resolvedAgain = nearStore.resolvePeer(peerUserId);
                    String to = StringsKt.isBlank(resolvedAgain) ? peerUserId : resolvedAgain;
                    NearProfile profile = nearStore.loadProfile();
                    Intrinsics.checkNotNull(message);
                    // When sealing returns null, the plain JSON is sent instead of the sealed
                    // form.
                    JSONObject sealed = NearCrypto.seal(nearbyManager.context, to, profile.userId, message);
                    if (sealed != null) {
                        message = sealed;
                    }
                    ConcurrentHashMap pending = nearbyManager.retries;
                    // Registered before the send and removed if the send fails, so retries
                    // holds only messages that actually left.
                    pending.put(messageId, new PendingRadio(endpointId, message, 1));
                    if (nearbyManager.sendPayload(endpointId, message)) {
                        // The delayed task is scheduled only after a send the manager reports as
                        // successful, and it fires 2000 ms later with the outgoing message.
                        nearbyManager.handler.postDelayed(new androidx.activity.DispatchRunnable(nearbyManager, 18, outgoing), 2000L);
                        sentNearby = true;
                    } else {
                        pending.remove(messageId);
                    }
                }
            }

            // Direct send over Bluetooth when the peer (or any device) is reachable.
            boolean sentBle = false;
            if (!sentNearby && bleMeshManager != null) {
                boolean reachable;
                // With no peer id, any active connection or any GATT-connected device counts as
                // reachable.
                if (peerUserId == null || StringsKt.isBlank(peerUserId)) {
                    if (!bleMeshManager.activeConnections.isEmpty()) {
                        reachable = true;
                    } else {
                        Object connectedDevices;
                        try {
                            connectedDevices = bleMeshManager.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                        } catch (Throwable error) {
                            connectedDevices = ResultKt.createFailure(error);
                        }
                        // An exception from getConnectedDevices becomes a Failure, which is read
                        // as an empty list and so as unreachable.
                        Collection devices = (List) (connectedDevices instanceof Failure ? null : connectedDevices);
                        reachable = !(devices == null ? EmptyList.INSTANCE : devices).isEmpty();
                    }
                } else if (bleMeshManager.findPeerAddress(peerUserId) != null) {
                    reachable = true;
                } else {
                    Collection peers = bleMeshManager.peers.values();
                    Intrinsics.checkNotNullExpressionValue(peers, "<get-values>(...)");
                    reachable = false;
                    for (Object peer : peers) {
                        NearPeer blePeer = (NearPeer) peer;
                        if (Intrinsics.areEqual(blePeer.getUserId(), peerUserId) && blePeer.getConnected()) {
                            reachable = true;
                            break;
                        }
                    }
                }
                // If sendMessage returns false, sentBle stays false and the mesh relay is tried
                // next.
                if (reachable && bleMeshManager.sendMessage(outgoing)) {
                    sentBle = true;
                }
            }

            // Relay through the mesh: nearby endpoints first, then Bluetooth.
            boolean sentMesh = false;
            if (!sentNearby && !sentBle) {
                if (nearbyManager != null) {
                    ConcurrentHashMap.KeySetView endpoints = nearbyManager.acceptedEndpoints;
                    if (!endpoints.isEmpty()) {
                        NearStore nearStore = nearbyManager.store;
                        String to = nearStore.resolvePeer(peerUserId);
                        // A blank resolution falls back to the raw peer id, as in the direct path.
                        if (StringsKt.isBlank(to)) {
                            to = peerUserId;
                        }
                        NearProfile profile = nearStore.loadProfile();
                        JSONObject payload = new JSONObject().put("t", "chat").put("id", messageId).put("text", messageText)
                                .put("ts", createdAt);
                        String from = profile.userId;
                        JSONObject plain = payload.put("from", from).put("to", to).put("name", nearStore.loadProfile().displayName);
                        Intrinsics.checkNotNull(plain);
                        Context context = nearbyManager.context;
                        JSONObject sealed = NearCrypto.seal(context, to, from, plain);
                        // The relay runs only if sealing succeeds, so a message is never relayed
                        // in plain form. Without a seal, control falls through to the Bluetooth
                        // attempt.
                        if (sealed != null) {
                            JSONObject packet = NearMessaging.buildRelayEnvelope(messageId, from, to, sealed, from);
                            // The id is recorded as seen and the packet is queued before any send,
                            // whether or not a send then succeeds.
                            NearMessaging.rememberSeenId(context, messageId);
                            NearMessaging.queuePendingRelay(context, packet);
                            boolean relayed = false;
                            for (String endpointId : (ConcurrentHashMap.KeySetView<String, ?>) endpoints) {
                                Intrinsics.checkNotNull(endpointId);
                                // The packet goes to every accepted endpoint, and one successful
                                // send is enough to count as relayed.
                                if (nearbyManager.sendPayload(endpointId, packet)) {
                                    relayed = true;
                                }
                            }
                            if (relayed) {
                                nearStore.markMessageViaMesh(peerUserId, messageId);
                                NearbyListener listener = nearbyManager.listener;
                                listener.showStatus("Mesh · en transit");
                                listener.onSendFailed(messageId);
                                sentMesh = true;
                            }
                        }
                    }
                }
                // Bluetooth relay is tried only when the nearby relay did not happen, including
                // when sealing failed there.
                if (!sentMesh && bleMeshManager != null) {
                    Collection peers = bleMeshManager.peers.values();
                    Intrinsics.checkNotNullExpressionValue(peers, "<get-values>(...)");
                    boolean anyConnected = false;
                    for (Object peer : peers) {
                        if (((NearPeer) peer).getConnected()) {
                            anyConnected = true;
                            break;
                        }
                    }
                    boolean hasLink;
                    // Any connected peer or active connection counts as a link. Otherwise the GATT
                    // device list decides, and a thrown error means no link.
                    if (!anyConnected && bleMeshManager.activeConnections.isEmpty()) {
                        // A thrown error (no permission, no adapter) counts as no devices.
                        Object connectedDevices;
                        try {
                            connectedDevices = bleMeshManager.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                        } catch (Throwable error) {
                            connectedDevices = ResultKt.createFailure(error);
                        }
                        Collection devices = (List) (connectedDevices instanceof Failure ? null : connectedDevices);
                        hasLink = devices != null && !devices.isEmpty();
                    } else {
                        hasLink = true;
                    }
                    if (hasLink) {
                        NearStore nearStore = bleMeshManager.store;
                        String to = nearStore.resolvePeer(peerUserId);
                        if (StringsKt.isBlank(to)) {
                            to = peerUserId;
                        }
                        NearProfile profile = nearStore.loadProfile();
                        JSONObject payload = new JSONObject().put("t", "chat").put("id", messageId).put("text", messageText)
                                .put("ts", createdAt);
                        String from = profile.userId;
                        JSONObject plain = payload.put("from", from).put("to", to).put("name", nearStore.loadProfile().displayName);
                        Intrinsics.checkNotNull(plain);
                        Context context = bleMeshManager.context;
                        JSONObject sealed = NearCrypto.seal(context, to, from, plain);
                        if (sealed != null) {
                            JSONObject packet = NearMessaging.buildRelayEnvelope(messageId, from, to, sealed, from);
                            NearMessaging.rememberSeenId(context, messageId);
                            NearMessaging.queuePendingRelay(context, packet);
                            String json = packet.toString();
                            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
                            Charset charset = StandardCharsets.UTF_8;
                            Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
                            byte[] bytes = json.getBytes(charset);
                            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                            // The broadcast result is not checked. A link plus a successful seal
                            // is enough to mark the message as sent via mesh.
                            bleMeshManager.broadcast(bytes, null);
                            nearStore.markMessageViaMesh(peerUserId, messageId);
                            BleMeshListener listener = bleMeshManager.listener;
                            listener.showStatus("Mesh BLE · en transit");
                            listener.onMessageSent(messageId);
                            sentMesh = true;
                        }
                    }
                }
            }
            // This cleanup runs for every outcome once the message exists, including when no path
            // succeeded.
            textView.setText("");
            fragment.sendTyping(peerUserId, false);
            NearHubScreen.replyTarget = null;
            fragment.openChat(peerUserId, titleName, false);
            boolean pendingOnline = outgoing.pendingOnline;
            // The toast reports the first successful path in the order it was tried. pendingOnline
            // is used only when no radio path worked.
            if (sentNearby) {
                fragment.toast("Envoyé en proximité");
            } else if (sentBle) {
                fragment.toast("Envoyé en Bluetooth");
            } else if (sentMesh) {
                fragment.toast("Mesh · en transit");
            } else if (pendingOnline) {
                fragment.toast("Envoi Internet…");
            } else {
                fragment.toast("Pas de lien radio — relancez le scan à 1–2 m");
            }
            // Online delivery is tried only when every radio path failed. When offline, a second
            // toast follows the earlier "Envoi Internet…" one.
            if (pendingOnline && !sentNearby && !sentBle && !sentMesh) {
                if (!NearMessaging.isOnline(appContext)) {
                    fragment.toast("Hors ligne — lancez le scan BLE à 1–2 m");
                } else {
                    NearMessaging.loadConversations(appContext, fragment.store, new OnlineSendLambda(outgoing, fragment, titleName));
                }
            }
        } catch (Throwable thrown) {
            // Every throwable, including checked JSON exceptions from put, leaves onClick
            // unchanged.
            throw rethrow(thrown);
        }
    }

    // Rethrows without wrapping, so checked JSON exceptions pass through onClick.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast never fails and the original throwable is thrown. The
        // RuntimeException return type lets the call site write throw.
        throw (T) thrown;
    }
}
