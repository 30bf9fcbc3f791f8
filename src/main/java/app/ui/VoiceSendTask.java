/*
 * Handles the outcome of sending a recorded voice file, given as an ActionResult, for
 * NearHubScreen. It clears NearHubScreen.replyTarget. When the result failed with a message not
 * containing "file" (case ignored), it asks the activity's BleMeshManager to create audio/mp4
 * media from the file for the peer. A created message leads to a toast with the formatted duration
 * and openChat with false. Every other case toasts the result message and calls openChat with
 * true.
 */
package app.ui;

import android.content.Context;

import com.nordevex.baobab.MainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import kotlin.text.StringsKt;

public final class VoiceSendTask implements Runnable {
    public final ActionResult result;
    public final NearHubScreen host;
    public final String peerId;
    public final String titleName;
    public final String filePath;
    public final String caption;
    public final long durationMs;

    public VoiceSendTask(ActionResult actionResult, NearHubScreen host, String peerId, String titleName, String filePath, String caption, long durationMs) {
        this.result = actionResult;
        this.host = host;
        this.peerId = peerId;
        this.titleName = titleName;
        this.filePath = filePath;
        this.caption = caption;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        String peerId = this.peerId;
        ActionResult ar = this.result;
        Intrinsics.checkNotNullParameter(ar, "$r");
        NearHubScreen host = this.host;
        Intrinsics.checkNotNullParameter(host, "this$0");
        String titleName = this.titleName;
        Intrinsics.checkNotNullParameter(titleName, "$titleName");
        String caption = this.caption;
        Intrinsics.checkNotNullParameter(caption, "$caption");
        NearHubScreen.companion.getClass();
        NearHubScreen.replyTarget = null;
        // upload failed: try sending the recording over BLE instead
        if (!ar.ok && !StringsKt.contains(ar.message, "file", true)) {
            // If any step is missing (host.activity is not a MainActivity, nearBle is null, or
            // createMedia returns null), media stays null and the code falls back to the plain
            // toast.
            NearMessage media = null;
            Context context = host.activity;
            MainActivity activity;
            if (context instanceof MainActivity) {
                activity = (MainActivity) context;
            } else {
                activity = null;
            }
            if (activity != null) {
                BleMeshManager nearBle = activity.nearBle;
                if (nearBle != null) {
                    String filePath = this.filePath;
                    File file = new File(filePath);
                    // The media name is the file's last path segment; for example, "/x/rec.m4a"
                    // gives "rec.m4a".
                    String name = new File(filePath).getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    media = nearBle.createMedia(peerId, file, "audio", "audio/mp4", name, caption);
                }
            }
            if (media != null) {
                host.toast("Vocal envoi BLE · " + NearHubScreen.formatDuration(this.durationMs) + "…");
                host.openChat(peerId, titleName, false);
                return;
            }
            host.toast(ar.message);
            host.openChat(peerId, titleName, true);
            return;
        }
        host.toast(ar.message);
        host.openChat(peerId, titleName, true);
    }
}
