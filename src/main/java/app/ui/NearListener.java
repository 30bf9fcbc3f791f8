package app.ui;

import com.nordevex.baobab.NearBackgroundService;

import app.nearby.messaging.NotificationHelper;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NearListener implements BleMeshListener {
    public final NearBackgroundService service;

    public NearListener(NearBackgroundService nearBackgroundService) {
        this.service = nearBackgroundService;
    }

    /**
     * Removal and selection only pass their argument to Intrinsics.checkNotNullParameter and change nothing else.
     */
    @Override
    public final void showStatus(String status) {
        Intrinsics.checkNotNullParameter(status, "message");
    }

    @Override
    public final void onMessageSent(String messageId) {
        Intrinsics.checkNotNullParameter(messageId, "messageId");
    }

    @Override
    public final void onPeersChanged(List list) {
        NearBackgroundService nearBackgroundService = this.service;
        // Names are recorded only while windowActive is set; updates at other times are dropped.
        if (nearBackgroundService.windowActive) {
            for (NearPeer peer : (List<NearPeer>) list) {
                // Entries for which StringsKt.isBlank is true for the id never enter windowPeerNames. A
                // repeated id overwrites the earlier name.
                if (!StringsKt.isBlank(peer.getUserId())) {
                    nearBackgroundService.windowPeerNames.put(peer.getUserId(), peer.getDisplayName());
                }
            }
        }
    }

    @Override
    public final void onItemRenamed(String peerId, String text) {
        NearBackgroundService nearBackgroundService = this.service;
        // The notification carries the store's total unread count. The name passed is whatever
        // onPeersChanged recorded for peerId, if anything.
        int unread = nearBackgroundService.getStore().totalUnreadCount();
        NotificationHelper.notifyIncoming(nearBackgroundService, 1, unread, "BLE \u00b7 ".concat(text), peerId, (String) nearBackgroundService.windowPeerNames.get(peerId));
    }

    @Override
    public final void onTyping(String peerId, boolean typing) {
    }
}
