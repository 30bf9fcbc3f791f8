package app.ui;

import android.view.View;

import app.state.AppContext;
import w.e0_2;

public final class FriendActionClickListener implements View.OnClickListener {
    public final int action;
    public final NearFriend friend;
    public final ChatFragment screen;

    public FriendActionClickListener(NearFriend contact, ChatFragment fragment, int action) {
        this.action = action;
        this.friend = contact;
        this.screen = fragment;
    }

    public FriendActionClickListener(ChatFragment chatFragment, NearFriend friend) {
        this.action = 2;
        this.screen = chatFragment;
        this.friend = friend;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        ChatFragment chatFragment = this.screen;
        NearFriend nearFriend = this.friend;
        switch (action) {
            case 0:
                b3.s_2.l(nearFriend, "$friend");
                b3.s_2.l(chatFragment, "");
                ChatFragment.currentChatKey = nearFriend.userId;
                ChatFragment.profileKey = nearFriend.userId;
                ChatFragment.currentPeerName = nearFriend.displayName;
                chatFragment.onRefresh.a();
                return;
            case 1:
                b3.s_2.l(nearFriend, "$friend");
                b3.s_2.l(chatFragment, "");
                ChatFragment.currentChatKey = nearFriend.userId;
                ChatFragment.currentPeerName = nearFriend.displayName;
                ChatFragment.profileKey = null;
                chatFragment.store.o(nearFriend.userId);
                AppContext appContext = chatFragment.activity;
                b3.s_2.l(appContext, "ctx");
                new e0_2(appContext).a(7101);
                new e0_2(appContext).a(7102);
                chatFragment.onRefresh.a();
                return;
            default:
                b3.s_2.l(chatFragment, "");
                b3.s_2.l(nearFriend, "$friend");
                chatFragment.store.D(nearFriend.userId);
                chatFragment.onRefresh.a();
                return;
        }
    }
}
