package app.ui;

import android.view.View;

/**
 * One listener class serves three click actions, chosen by kind. Every kind opens the chat for
 * peerId under titleName.
 */
public final class PeerClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final ChatFragment owner;
    public final String peerId;
    public final String titleName;

    public PeerClickListener(ChatFragment chatFragment, String peerId, String titleName, int kind) {
        this.kind = kind;
        this.owner = chatFragment;
        this.peerId = peerId;
        this.titleName = titleName;
    }

    @Override
    public final void onClick(View view) {
        String title = this.titleName;
        String peer = this.peerId;
        ChatFragment chatFragment = this.owner;
        // Kind 0 passes true to openChat. Kind 1 clears the search query first, and any other kind
        // clears the reply target first; both pass false. These are static fields on ChatFragment,
        // so the reset applies to every instance.
        switch (this.kind) {
            case 0:
                b3.s_2.l(chatFragment, "this$0");
                b3.s_2.l(peer, "$peerId");
                b3.s_2.l(title, "$titleName");
                chatFragment.openChat(peer, title, true);
                return;
            case 1:
                b3.s_2.l(chatFragment, "this$0");
                b3.s_2.l(peer, "$peerId");
                b3.s_2.l(title, "$titleName");
                ChatFragment.searchQuery = "";
                chatFragment.openChat(peer, title, false);
                return;
            default:
                b3.s_2.l(chatFragment, "this$0");
                b3.s_2.l(peer, "$peerId");
                b3.s_2.l(title, "$titleName");
                ChatFragment.replyTarget = null;
                chatFragment.openChat(peer, title, false);
                return;
        }
    }
}
