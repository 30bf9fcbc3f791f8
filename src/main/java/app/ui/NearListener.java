package app.ui;

import com.nordevex.baobab.NearBackgroundService;

import app.nearby.messaging.NotificationHelper;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NearListener implements ItemCallbacks {
    public final NearBackgroundService service;

    public NearListener(NearBackgroundService nearBackgroundService) {
        this.service = nearBackgroundService;
    }

    /**
     * Removal and selection only pass their argument to Intrinsics.checkNotNullParameter and change nothing else.
     */
    @Override
    public final void onItemRemoved(String str) {
        Intrinsics.checkNotNullParameter(str, "message");
    }

    @Override
    public final void onItemSelected(String str) {
        Intrinsics.checkNotNullParameter(str, "messageId");
    }

    @Override
    public final void onItemsUpdated(List list) {
        NearBackgroundService nearBackgroundService = this.service;
        // Names are recorded only while windowActive is set; updates at other times are dropped.
        if (nearBackgroundService.windowActive) {
            for (NearPeer formatEntry : (List<NearPeer>) list) {
                // Entries for which StringsKt.isBlank is true for the id never enter windowPeerNames. A
                // repeated id overwrites the earlier name.
                if (!StringsKt.isBlank(formatEntry.getUserId())) {
                    nearBackgroundService.windowPeerNames.put(formatEntry.getUserId(), formatEntry.getDisplayName());
                }
            }
        }
    }

    @Override
    public final void onItemRenamed(String str, String str2) {
        NearBackgroundService nearBackgroundService = this.service;
        // The notification carries the store's total unread count. The name passed is whatever
        // onItemsUpdated recorded for str, if anything.
        int unread = nearBackgroundService.getStore().totalUnreadCount();
        NearBackgroundService nearBackgroundService2 = this.service;
        NotificationHelper.notifyIncoming(nearBackgroundService2, 1, unread, "BLE \u00b7 ".concat(str2), str, (String) nearBackgroundService.windowPeerNames.get(str));
    }

    @Override
    public final void onItemToggled(String str, boolean z) {
    }
}
