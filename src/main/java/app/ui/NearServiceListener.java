package app.ui;

import com.nordevex.baobab.NearBackgroundService;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Only the peer list is acted on. The other events are ignored, apart from null checks on the
 * onStart and onStop arguments.
 */
public final class NearServiceListener implements NearbyListener {
    public final NearBackgroundService service;

    public NearServiceListener(NearBackgroundService nearBackgroundService) {
        this.service = nearBackgroundService;
    }

    @Override // app.ui.NearbyListener
    public final void onBatch(String str, ArrayList arrayList) {
    }

    @Override // app.ui.NearbyListener
    public final void onListLoaded(List list) {
        NearBackgroundService nearBackgroundService = this.service;
        // Names are recorded only while windowActive is set. A list delivered at any other time is
        // dropped, not queued.
        if (nearBackgroundService.windowActive) {
            for (NearPeer formatEntry : (List<NearPeer>) list) {
                String str = formatEntry.getUserId();
                // Blank or null peer ids are skipped. A later entry with the same id overwrites
                // the earlier name.
                if (!StringsKt.isBlank(str)) {
                    nearBackgroundService.windowPeerNames.put(str, formatEntry.getDisplayName());
                }
            }
        }
    }

    @Override // app.ui.NearbyListener
    public final void onMessage(String str, String str2, String str3) {
    }

    @Override // app.ui.NearbyListener
    public final void onStart(String str) {
        Intrinsics.checkNotNullParameter(str, "message");
    }

    @Override // app.ui.NearbyListener
    public final void onStateChanged(String str, boolean z) {
    }

    @Override // app.ui.NearbyListener
    public final void onStop(String str) {
        Intrinsics.checkNotNullParameter(str, "messageId");
    }

    @Override // app.ui.NearbyListener
    public final void onUpdate(NearPeer formatEntry) {
    }
}
