/*
 * Clears static navigation state on NearHubScreen and asks the screen to redraw. Kind 1 closes the
 * open chat and shows the hub again; every other kind clears profileKey. Each case clears its
 * state before calling onRefresh, so the redraw already sees the cleared values.
 */
package app.ui;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class ResetClickListener implements View.OnClickListener {
    public final int kind;
    public final NearHubScreen target;

    public ResetClickListener(NearHubScreen target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        NearHubScreen target = this.target;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(target, "this$0");
                NearHubScreen.profileKey = null;
                target.onRefresh.invoke();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(target, "this$0");
                NearHubScreen.currentChatKey = null;
                NearHubScreen.currentPeerName = null;
                // Leaving the chat also clears the search query, so the next chat does not open
                // filtered.
                NearHubScreen.searchQuery = "";
                // The chat host is hidden and the hub scroll shown before the refresh redraws.
                target.chatHost.setVisibility(View.GONE);
                target.hubScroll.setVisibility(View.VISIBLE);
                target.onRefresh.invoke();
                return;
            default:
                Intrinsics.checkNotNullParameter(target, "this$0");
                NearHubScreen.companion.getClass();
                NearHubScreen.profileKey = null;
                target.onRefresh.invoke();
                return;
        }
    }
}
