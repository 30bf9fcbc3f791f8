/*
 * Receives Nearby payloads for a NearbyManager. Incoming payloads are passed to PayloadRouter, and
 * on each successful transfer update the payload id is looked up in the manager's shared maps. A
 * sentPayloads entry means one of our files finished sending, so the matching message is updated
 * in the store. A pendingFiles entry means an incoming file finished; its metadata is then taken
 * from pendingAcks for the endpoint, the bytes are saved as a media file and a NearMessage is
 * stored and reported to the listener.
 */
package app.ui;

import kotlin.Result.Failure;
import java.io.File;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;
import kotlin.ResultKt;

public final class NearFileReceiver extends PayloadCallback {

    public NearFileReceiver(NearbyManager nearbyManager) {
        this.manager = nearbyManager;
    }

    public final NearbyManager manager;

    /** A received payload: JSON packets are handled by PayloadRouter (kind 1); files wait for their transfer. */
    @Override
    public final void onPayloadReceived(String endpointId, Payload payload) {
        app.nearby.messaging.PayloadRouter.onPayloadReceived(this, endpointId, payload);
    }

    @Override
    public final void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update) {
        onPayloadUpdate(endpointId, update);
    }

    public final void onPayloadUpdate(String endpointId, PayloadTransferUpdate update) {
        Intrinsics.checkNotNullParameter(endpointId, "endpointId");
        Intrinsics.checkNotNullParameter(update, "update");

        // Only SUCCESS is acted on. All other statuses return at once.
        if (update.getStatus() != PayloadTransferUpdate.Status.SUCCESS) {
            return;
        }

        NearbyManager m = manager;
        ConcurrentHashMap sentPayloads = m.sentPayloads;

        Long key = update.getPayloadId();
        // remove means each payload id is handled once; a later SUCCESS for the same id finds no
        // entry.
        JSONObject sentMeta = (JSONObject) sentPayloads.remove(key);
        NearbyListener l = m.listener;
        NearStore store = m.store;

        // An outgoing file finished sending
        if (sentMeta != null) {
            String id = sentMeta.optString("id");
            String peerCanon = sentMeta.optString("peerCanon");

            Intrinsics.checkNotNull(id);
            // Both id and peerCanon must be non-blank, or the update is ignored.
            if (!StringsKt.isBlank(id)) {
                Intrinsics.checkNotNull(peerCanon);
                if (!StringsKt.isBlank(peerCanon)) {
                    store.markMessageRead(peerCanon, id);
                    l.onSendFailed(id);
                    l.showStatus("Fichier Near envoyé");
                }
            }
            return;
        }

        ConcurrentHashMap pendingFiles = m.pendingFiles;
        // An id in neither map is not a tracked file and is ignored.
        Object fileRaw = pendingFiles.remove(key);
        if (fileRaw == null) return;
        Payload file = (Payload) fileRaw;

        ConcurrentHashMap pendingAcks = m.pendingAcks;
        // The file's metadata is keyed by endpoint, not payload id, and is read without removal,
        // so it stays in pendingAcks.
        JSONObject ack = (JSONObject) pendingAcks.get(endpointId);
        if (ack == null) return;

        Payload.File payload = file.asFile();
        if (payload != null) {
            File f = payload.asJavaFile();
             if (f != null) {
                 // A metadata entry with no id gets a random UUID as its message id.
                 String messageId = ack.optString("id", UUID.randomUUID().toString());
                 String from = ack.optString("from");
                 Intrinsics.checkNotNull(from);
                 // Without a sender id the file is dropped.
                 if (StringsKt.isBlank(from)) return;

                 String kind = ack.optString("kind", "file");
                 String mime = ack.optString("mime", "application/octet-stream");
                 String senderName = ack.optString("name", "Baobab");
                 String transferText = ack.optString("text");
                 
                 // A blank text is filled by kind: audio, image, or generic file.
                 if (StringsKt.isBlank(transferText)) {
                     if (Intrinsics.areEqual(kind, "audio")) transferText = "🎤 Vocal";
                     else if (Intrinsics.areEqual(kind, "image")) transferText = "🖼 Photo";
                     else transferText = "📎 Fichier";
                 }

                 m.registerPeer(endpointId, from);
                 String fpeerId = store.registerEndpointAlias(endpointId, from, senderName);
                 
                 Intrinsics.checkNotNull(mime);
                 String extension = "bin";
                 // The extension comes from the mime prefix only: "image/png" is saved as jpg, and
                 // "text/plain" as bin.
                 if (StringsKt.startsWith(mime, "image/", false)) extension = "jpg";
                 else if (StringsKt.startsWith(mime, "audio/", false)) extension = "m4a";
                 else if (StringsKt.startsWith(mime, "video/", false)) extension = "mp4";

                 Object res = null;
                 try { 
                     res = FilesKt.readBytes(f);
                 } catch (Throwable err) {
                     // A read error is wrapped as a Result failure, and the file is then dropped
                     // with no message stored.
                     res = ResultKt.createFailure(err);
                 }
                 
                 if (res instanceof Failure) return;
                 byte[] imageBytes = (byte[]) res;
                 
                 // The media file is written before the duplicate check, so a duplicate still
                 // saves its bytes.
                 String mpath = store.saveMediaFile(imageBytes, mediaFileName(messageId), extension);
                 
                 // Skip messages that are already stored
                 boolean dup = false;
                 // Duplicates are found by message id among the stored messages of that peer only.
                 Iterator it = store.messagesFor(fpeerId).iterator();
                 while (it.hasNext()) {
                     if (Intrinsics.areEqual(((NearMessage) it.next()).id, messageId)) {
                         dup = true;
                         break;
                     }
                 }
                 if (dup) return;
                 
                 // The size comes from the metadata; if it is absent the size of the bytes read is
                 // used.
                 Long size = Long.valueOf(ack.optLong("size", imageBytes.length));
                 
                 store.saveMessage(new NearMessage(
                     messageId, fpeerId, transferText, false, "near",
                     0L, true, false, kind, messageId, mime, ack.optString("fileName"), size, mpath,
                     null, null, null, fpeerId, senderName, null, null, null, false, null, 16367776, null
                 ));
                 l.onMessageReceived(fpeerId, transferText, messageId);
                 l.showStatus("Fichier Near reçu");
             }
        }
    }

    private static String mediaFileName(String id) {
        // Each character outside letters, digits, '_' and '-' becomes '_', e.g. "a/b.c" becomes
        // "a_b_c", which keeps path separators out of the media file name.
        return id.replaceAll("[^A-Za-z0-9_-]", "_");
    }
}
