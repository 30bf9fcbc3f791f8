package app.ui;

import android.view.View;

import androidx.core.app.NotificationManagerCompat;
import android.content.Context;

import app.nearby.messaging.NotificationHelper;

public final class FriendActionClickListener implements View.OnClickListener {
    public final int action;
    public final NearFriend friend;
    public final ChatFragment screen;

    public FriendActionClickListener(NearFriend friend, ChatFragment fragment, int action) {
        this.action = action;
        this.friend = friend;
        this.screen = fragment;
    }

    public FriendActionClickListener(ChatFragment chatFragment, NearFriend friend) {
        this.action = 2;
        this.screen = chatFragment;
        this.friend = friend;
    }

    @Override
    public final void onClick(View view) {
        ChatFragment chatFragment = this.screen;
        NearFriend nearFriend = this.friend;
        switch (action) {
            case 0:
                b3.s_2.l(nearFriend, "$friend");
                b3.s_2.l(chatFragment, "");
                ChatFragment.currentChatKey = nearFriend.userId;
                ChatFragment.profileKey = nearFriend.userId;
                ChatFragment.currentPeerName = nearFriend.displayName;
                chatFragment.onRefresh.invoke();
                return;
            case 1:
                b3.s_2.l(nearFriend, "$friend");
                b3.s_2.l(chatFragment, "");
                ChatFragment.currentChatKey = nearFriend.userId;
                ChatFragment.currentPeerName = nearFriend.displayName;
                ChatFragment.profileKey = null;
                chatFragment.store.markPeerRead(nearFriend.userId);
                Context appContext = chatFragment.activity;
                b3.s_2.l(appContext, "ctx");
                NotificationManagerCompat.from(appContext).cancel(NotificationHelper.NOTIFICATION_ID);
                NotificationManagerCompat.from(appContext).cancel(7102);
                chatFragment.onRefresh.invoke();
                return;
            default:
                b3.s_2.l(chatFragment, "");
                b3.s_2.l(nearFriend, "$friend");
                chatFragment.store.removeFriend(nearFriend.userId);
                chatFragment.onRefresh.invoke();
                return;
        }
    }
}
