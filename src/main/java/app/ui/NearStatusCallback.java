/*
 * Receives NearbyListener events and turns each one into field updates or posted UI tasks on the
 * MainActivity it was built with. Peer and status events change the activity's peerNames and
 * nearStatus. Each new value is compared with the old one, so unchanged data triggers no further
 * work. Typing events go straight to the activity's nearStore on the calling thread. onPeerUpdated
 * does nothing.
 */
package app.ui;

import android.app.Activity;

import com.nordevex.baobab.MainActivity;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Passes Near events to MainActivity. UI work is posted with runOnUiThread, so it runs on the main
 * thread whichever thread delivers the event.
 */
public final class NearStatusCallback implements NearbyListener {
    /**
     * The one activity that every event is routed to. Each handler reads the activity's fields at
     * the moment it is called.
     */
    public final MainActivity activity;

    public NearStatusCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onGalleryReceived(String id, ArrayList items) {
        Activity activity = this.activity;
        // The batch id is not used. Only the items reach the UI task.
        activity.runOnUiThread(new androidx.activity.DispatchRunnable(activity, 14, items));
    }

    /**
     * The list argument is never read. The new names come from MainActivity.refreshPeerNames.
     */
    @Override
    public final void onPeersChanged(List list) {
        MainActivity mainActivity = this.activity;
        // The names are compared before and after the refresh. The UI task is posted only when
        // they changed.
        String previousNames = mainActivity.peerNames;
        MainActivity.refreshPeerNames(mainActivity);
        // areEqual accepts nulls, so a change from null to a value still posts the task.
        if (!Intrinsics.areEqual(mainActivity.peerNames, previousNames)) {
            mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 7));
        }
    }

    @Override
    public final void onMessageReceived(String peerId, String text, String transport) {
        MainActivity mainActivity = this.activity;
        // peerId and transport are not used. Only the text is forwarded.
        mainActivity.runOnUiThread(new QrScanRunnable(mainActivity, text, 2));
    }

    @Override
    public final void showStatus(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Example: a 200-character message is cut to its first 160 characters before it is
        // compared and stored. Two messages that differ only after that point therefore count as a
        // repeat.
        MainActivity mainActivity = this.activity;
        // A repeated status message is ignored. Only a changed message is stored and can trigger
        // the automatic opening of the near screen.
        if (!Intrinsics.areEqual(StringsKt.take(message, 160), mainActivity.nearStatus)) {
            mainActivity.nearStatus = StringsKt.take(message, 160);
            MainActivity.maybeAutoOpenNear(mainActivity);
        }
    }

    @Override
    public final void onTyping(String peerId, boolean typing) {
        // If nearStore is not initialised, a typing event ends in a thrown exception.
        NearStore nearStore = this.activity.nearStore;
        if (nearStore != null) {
            TypingIndicator.markTyping(nearStore, peerId, typing);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("nearStore");
            throw null;
        }
    }

    @Override
    public final void onSendFailed(String messageId) {
        // Only the null check uses messageId. The posted task is given the activity alone.
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 8));
    }

    /**
     * Peer updates are accepted and ignored.
     */
    @Override
    public final void onPeerUpdated(NearPeer peer) {
    }
}
