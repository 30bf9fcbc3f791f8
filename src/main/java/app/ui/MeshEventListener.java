/*
 * Passes Bluetooth mesh events on to MainActivity. Status text is cut to 160 characters and
 * stored, and a repeat of the stored value is dropped. Some status texts trigger a reload of
 * conversations. Sent, peer-change and rename events post tasks to the UI thread. Typing flags go
 * to the near store. Handlers that use nearStore throw if it was never initialized.
 */
package app.ui;

import app.nearby.NearMessaging;
import com.nordevex.baobab.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

public final class MeshEventListener implements BleMeshListener {
    public final MainActivity activity;

    public MeshEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void showStatus(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        MainActivity mainActivity = this.activity;
        // The truncated form is compared, so a longer message whose first 160 characters match the
        // stored status is ignored too.
        if (Intrinsics.areEqual(StringsKt.take(message, 160), mainActivity.nearStatus)) {
            return;
        }
        mainActivity.nearStatus = StringsKt.take(message, 160);
        MainActivity.maybeAutoOpenNear(mainActivity);
        // Matching is case-insensitive and checks the full untruncated message.
        if (StringsKt.contains(message, "file Internet", true) || StringsKt.contains(message, "sans ACK", true)) {
            NearStore nearStore = mainActivity.nearStore;
            if (nearStore != null) {
                // The reload's result is ignored; the callback only returns Unit.
                NearMessaging.loadConversations(mainActivity, nearStore, result -> kotlin.Unit.INSTANCE);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("nearStore");
                throw null;
            }
        }
    }

    @Override
    public final void onMessageSent(String messageId) {
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 10));
    }

    @Override
    public final void onTyping(String peerId, boolean typing) {
        TypingIndicator companion = NearHubScreen.companion;
        NearStore nearStore = this.activity.nearStore;
        if (nearStore != null) {
            companion.getClass();
            TypingIndicator.markTyping(nearStore, peerId, typing);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("nearStore");
            throw null;
        }
    }

    @Override
    public final void onPeersChanged(List list) {
        MainActivity mainActivity = this.activity;
        // The names are captured before refreshPeerNames, so the UI task is posted only when the
        // refreshed string differs.
        String previousNames = mainActivity.peerNames;
        MainActivity.refreshPeerNames(mainActivity);
        if (Intrinsics.areEqual(mainActivity.peerNames, previousNames)) {
            return;
        }
        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 9));
    }

    @Override
    public final void onItemRenamed(String peerId, String newName) {
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new NearUiRunnable(mainActivity, newName, peerId, 3));
    }
}
