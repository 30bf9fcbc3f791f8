/*
 * Runnable that finishes a media send once the server step reports back. It clears the shared
 * reply target, shows a toast and reopens the chat with the peer. If the send failed and the
 * message does not start with "file" (any case), it first tries to send the local file over BLE
 * through the MainActivity's BLE manager. A successful BLE message replaces the server text in the
 * toast. The peer name comes from NearHubScreen.currentPeerName and falls back to "Ami".
 */
package app.ui;

import com.nordevex.baobab.MainActivity;

import java.io.File;

public final class MediaSendTask implements Runnable {
    public final ActionResult result;
    public final NearHubScreen owner;
    public final String peerId;
    public final String localPath;
    public final String kind;
    public final String mime;
    public final String name;

    public MediaSendTask(ActionResult result, NearHubScreen owner, String peerId, String localPath, String kind, String mime, String name) {
        this.result = result;
        this.owner = owner;
        this.peerId = peerId;
        this.localPath = localPath;
        this.kind = kind;
        this.mime = mime;
        this.name = name;
    }

    @Override
    public final void run() {
        ActionResult r = result;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(r, "$r");
        NearHubScreen owner = this.owner;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
        String peerId = this.peerId;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(peerId, "$peerId");
        String localPath = this.localPath;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(localPath, "$local");
        String kind = this.kind;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kind, "$kind");
        String mime = this.mime;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mime, "$mime");
        String name = this.name;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "$name");
        // The reply target is cleared on every path, before the result is checked.
        NearHubScreen.replyTarget = null;
        if (!r.ok) {
            String message = r.message;
            // A failure whose message starts with "file", e.g. "File too large", skips BLE and
            // takes the same toast and openChat(..., true) path as success.
            if (!kotlin.text.StringsKt.startsWith(message, "file", true)) {
                // Fall back to sending the file over BLE
                NearMessage bleMessage = null;
                // The BLE fallback needs a MainActivity host with a BLE manager; without one,
                // bleMessage stays null and the server message is shown.
                if (owner.activity instanceof MainActivity) {
                    MainActivity host = (MainActivity) owner.activity;
                    BleMeshManager ble = host != null ? host.nearBle : null;
                    if (ble != null) {
                        File file = new File(localPath);
                        // A null return from createMedia means the fallback produced no message,
                        // so the server text is kept.
                        bleMessage = ble.createMedia(peerId, file, kind, mime, name, null);
                    }
                }
                String toastText = message;
                if (bleMessage != null) {
                    toastText = "Envoyé BLE";
                }
                owner.toast(toastText);
                String peerName = NearHubScreen.currentPeerName;
                if (peerName == null) {
                    peerName = "Ami";
                }
                // The third argument is false only when BLE produced a message.
                owner.openChat(peerId, peerName, bleMessage == null);
                return;
            }
        }
        owner.toast(r.message);
        String peerName = NearHubScreen.currentPeerName;
        if (peerName == null) {
            peerName = "Ami";
        }
        owner.openChat(peerId, peerName, true);
    }
}
