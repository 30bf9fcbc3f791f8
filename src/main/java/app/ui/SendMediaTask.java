/*
 * Sends one local media file to a peer as a chat message and reports the outcome through a
 * callback taking an ActionResult. It checks the file, uploads it when the device is online,
 * builds a message with the upload id, sender profile and optional reply preview, saves it locally
 * and then posts it.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import app.nearby.NearMessaging;

import java.io.File;
import java.util.UUID;
import kotlin.text.StringsKt;

public final class SendMediaTask extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {

    public final String filePath;
    public final kotlin.jvm.functions.Function1 callback;
    public final Context context;
    public final String baseUrl;
    public final String mimeType;
    public final String fileName;
    public final String mediaKind;
    public final String peerId;
    public final String text;
    public final String messageType;
    public final NearStore store;
    public final NearMessage replyTo;
    public final String uri;

    public SendMediaTask(String filePathIn, kotlin.jvm.functions.Function1 callbackIn,
                         Context contextIn, String baseUrlIn, String mimeTypeIn, String fileNameIn,
                         String mediaKindIn, String peerIdIn, String textIn, String messageTypeIn,
                         NearStore storeIn, NearMessage replyToIn, String uriIn) {
        super(0);
        this.filePath = filePathIn;
        this.callback = callbackIn;
        this.context = contextIn;
        this.baseUrl = baseUrlIn;
        this.mimeType = mimeTypeIn;
        this.fileName = fileNameIn;
        this.mediaKind = mediaKindIn;
        this.peerId = peerIdIn;
        this.text = textIn;
        this.messageType = messageTypeIn;
        this.store = storeIn;
        this.replyTo = replyToIn;
        this.uri = uriIn;
    }

    @Override
    public final kotlin.Unit invoke() {
        kotlin.jvm.functions.Function1 call = this.callback;
        NearStore store = this.store;

        try {
            File file = new File(this.filePath);
            // A missing path or a directory fails here before anything is uploaded or saved.
            if (!file.isFile()) {
                ActionResult errRes = new ActionResult(false, "Fichier introuvable", 0, 4, null);
                call.invoke(errRes);
                return kotlin.Unit.INSTANCE;
            }

            // 15 MiB upper limit
            if (file.length() > 15728640L) {
                // Files over the limit are refused before any upload or save; a file of exactly
                // 15728640 bytes still passes.
                ActionResult errRes = new ActionResult(false, "Fichier trop volumineux (max 15 Mo)", 0, 4, null);
                call.invoke(errRes);
                return kotlin.Unit.INSTANCE;
            }

            boolean online = NearMessaging.isOnline(this.context);
            // Offline devices skip the upload, leaving the media id null so the message is saved
            // without it.
            String id = online ? NearMessaging.uploadMedia(this.baseUrl, file, this.mimeType, this.fileName, this.mediaKind) : null;
            // A fresh random id is drawn on every run, so running the task twice saves two
            // separate messages.
            String messageId = UUID.randomUUID().toString();

            // Null text is treated as empty, and surrounding whitespace is trimmed from the text
            // that is sent.
            String sendText = this.text != null ? StringsKt.trim(this.text).toString() : null;
            if (sendText == null) {
                sendText = "";
            }
            boolean isBlank = StringsKt.isBlank(sendText);
            // A caption that is empty or only whitespace is replaced by a label built from the
            // media kind and file name.
            if (isBlank) {
                sendText = NearMessaging.attachmentLabel(this.mediaKind, this.fileName);
            }

            // The reply preview is cut to its first 240 characters, and the reply fields stay null
            // when there is no reply target. The flag before the uri argument is true exactly when
            // a uri was given.
            NearMessage message = new NearMessage(
                    messageId,
                    this.peerId,
                    sendText,
                    true,
                    "online",
                    0L,
                    false,
                    true,
                    this.mediaKind,
                    id,
                    this.mimeType,
                    this.fileName,
                    file.length(),
                    this.filePath,
                    this.messageType,
                    null,
                    null,
                    store.loadProfile().userId,
                    store.loadProfile().displayName,
                    this.replyTo != null ? this.replyTo.id : null,
                    this.replyTo != null && this.replyTo.text != null ? StringsKt.take(this.replyTo.text, 240) : null,
                    this.replyTo != null ? this.replyTo.fromName : null,
                    this.uri != null,
                    this.uri,
                    98400, null);

            // Saving comes before the post, so the message is kept locally even when the upload or
            // post fails.
            store.saveMessage(message);
            // Success needs both an upload id and a null result from postMessage; the post is not
            // attempted at all when the id is null.
            if (id != null &&
                    NearMessaging.postMessage(this.baseUrl, store.loadProfile().userId, message,
                            store.getDeviceToken()) == null) {
                store.markMessageRead(this.peerId, message.id);
                ActionResult successRes = new ActionResult(true, "Média envoyé", 1);
                call.invoke(successRes);
            } else {
                // Only an online device whose upload returned no id gets the upload-failure text;
                // every other failure, including a non-null postMessage result, gets the offline
                // text.
                String failText = online && id == null
                        ? "Échec upload — message en file"
                        : "Hors ligne — média en file, envoi dès qu’Internet revient";
                ActionResult failRes = new ActionResult(false, failText, 0, 4, null);
                call.invoke(failRes);
            }

        } catch (Exception e) {
                // Any exception from file access, upload, profile loading or saving is reported
                // with its message, or with a generic text when it has none.
                ActionResult failRes = new ActionResult(
                        false,
                        e.getMessage() != null ? e.getMessage() : "Échec média",
                        0,
                        4,
                        null
                );
                call.invoke(failRes);
        }

        return kotlin.Unit.INSTANCE;
    }
}
