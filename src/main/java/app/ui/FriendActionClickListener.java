/*
 * Click handler for a friend entry whose action code picks one of three outcomes. Each outcome
 * writes the shared static selection fields on NearHubScreen or its store, then calls the screen's
 * onRefresh so it redraws from that state. Code 0 selects the friend with profileKey set. Code 1
 * selects the friend with profileKey cleared, marks the peer read and cancels two notifications.
 * Any other code removes the friend from the store.
 */
package app.ui;

import android.view.View;

import androidx.core.app.NotificationManagerCompat;
import android.content.Context;
import kotlin.jvm.internal.Intrinsics;

import app.nearby.messaging.NotificationHelper;

public final class FriendActionClickListener implements View.OnClickListener {
    public final int action;
    public final NearFriend friend;
    public final NearHubScreen screen;

    public FriendActionClickListener(NearFriend friend, NearHubScreen fragment, int action) {
        this.action = action;
        this.friend = friend;
        this.screen = fragment;
    }

    /**
     * The two-argument form fixes the action at 2, which falls to the default branch, so this
     * listener always removes the friend.
     */
    public FriendActionClickListener(NearHubScreen chatFragment, NearFriend friend) {
        this.action = 2;
        this.screen = chatFragment;
        this.friend = friend;
    }

    @Override
    public final void onClick(View view) {
        NearHubScreen chatFragment = this.screen;
        NearFriend nearFriend = this.friend;
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(nearFriend, "$friend");
                Intrinsics.checkNotNullParameter(chatFragment, "");
                // The same friend id goes into both keys, unlike case 1, which clears profileKey.
                NearHubScreen.currentChatKey = nearFriend.userId;
                NearHubScreen.profileKey = nearFriend.userId;
                NearHubScreen.currentPeerName = nearFriend.displayName;
                chatFragment.onRefresh.invoke();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(nearFriend, "$friend");
                Intrinsics.checkNotNullParameter(chatFragment, "");
                NearHubScreen.currentChatKey = nearFriend.userId;
                NearHubScreen.currentPeerName = nearFriend.displayName;
                NearHubScreen.profileKey = null;
                chatFragment.store.markPeerRead(nearFriend.userId);
                Context appContext = chatFragment.activity;
                Intrinsics.checkNotNullParameter(appContext, "ctx");
                // Two notification ids are cancelled, the helper's constant and a fixed one, both
                // through the screen's activity as context.
                NotificationManagerCompat.from(appContext).cancel(NotificationHelper.NOTIFICATION_ID);
                NotificationManagerCompat.from(appContext).cancel(7102);
                chatFragment.onRefresh.invoke();
                return;
            default:
                Intrinsics.checkNotNullParameter(chatFragment, "");
                Intrinsics.checkNotNullParameter(nearFriend, "$friend");
                // Removal changes the store first, so the refresh that follows redraws without
                // this friend.
                chatFragment.store.removeFriend(nearFriend.userId);
                chatFragment.onRefresh.invoke();
                return;
        }
    }
}
