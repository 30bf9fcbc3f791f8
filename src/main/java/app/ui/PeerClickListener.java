/*
 * Opens a NearHubScreen chat for a fixed peer id and title when the view is clicked, with kind
 * choosing which static state is reset first and which flag openChat receives.
 */
package app.ui;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class PeerClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final NearHubScreen owner;
    /**
     * The peer id and title are captured when the listener is built, so a later rename of the peer
     * does not reach the chat opened here.
     */
    public final String peerId;
    public final String titleName;

    public PeerClickListener(NearHubScreen chatFragment, String peerId, String titleName, int kind) {
        this.kind = kind;
        this.owner = chatFragment;
        this.peerId = peerId;
        this.titleName = titleName;
    }

    @Override
    public final void onClick(View view) {
        String title = this.titleName;
        String peer = this.peerId;
        NearHubScreen chatFragment = this.owner;
        // Kind 0 passes true to openChat. Kind 1 clears the search query first, and any other kind
        // clears the reply target first; both pass false. These are static fields on NearHubScreen,
        // so the reset applies to every instance.
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(chatFragment, "this$0");
                Intrinsics.checkNotNullParameter(peer, "$peerId");
                Intrinsics.checkNotNullParameter(title, "$titleName");
                // Kind 0 is the only path that leaves searchQuery and replyTarget untouched.
                chatFragment.openChat(peer, title, true);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(chatFragment, "this$0");
                Intrinsics.checkNotNullParameter(peer, "$peerId");
                Intrinsics.checkNotNullParameter(title, "$titleName");
                // Set to an empty string rather than null before the chat opens.
                NearHubScreen.searchQuery = "";
                chatFragment.openChat(peer, title, false);
                return;
            default:
                Intrinsics.checkNotNullParameter(chatFragment, "this$0");
                Intrinsics.checkNotNullParameter(peer, "$peerId");
                Intrinsics.checkNotNullParameter(title, "$titleName");
                // Clearing the reply target drops any reply being composed, on every NearHubScreen
                // instance.
                NearHubScreen.replyTarget = null;
                chatFragment.openChat(peer, title, false);
                return;
        }
    }
}
