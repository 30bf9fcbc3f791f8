/*
 * Handles taps on peers in NearHubScreen by setting the screen's static profileKey and
 * currentChatKey, then calling the fragment's onRefresh. Action 0 opens a chat with the peer,
 * action 1 opens the peer's profile unless the id names a group, and any other action opens the
 * profile unconditionally. Because the keys are static, they are shared by every NearHubScreen
 * instance.
 */
package app.ui;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


public final class PeerSelectListener implements View.OnClickListener {
    public final int action;
    public final String peerId;
    public final NearHubScreen fragment;

    /**
     * The argument order is action, fragment, then peer id.
     */
    public PeerSelectListener(int action, NearHubScreen fragment, String peerId) {
        this.action = action;
        this.peerId = peerId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                String userId = this.peerId;
                Intrinsics.checkNotNullParameter(userId, "$userId");
                NearHubScreen fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Clearing profileKey first means that opening a chat never leaves a profile key
                // set alongside it.
                NearHubScreen.profileKey = null;
                NearHubScreen.currentChatKey = userId;
                fragment.onRefresh.invoke();
                break;
            }
            case 1: {
                String peerId = this.peerId;
                Intrinsics.checkNotNullParameter(peerId, "$peerId");
                NearHubScreen fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The prefix test is case-sensitive. An id starting with "group:" does nothing at
                // all, while one starting with "Group:" is handled as a peer.
                if (!StringsKt.startsWith(peerId, "group:", false)) {
                    NearHubScreen.profileKey = peerId;
                    // The chat host is hidden and the hub scroll is shown.
                    fragment.chatHost.setVisibility(View.GONE);
                    fragment.hubScroll.setVisibility(View.VISIBLE);
                    fragment.onRefresh.invoke();
                }
                break;
            }
            default: {
                String peerId = this.peerId;
                Intrinsics.checkNotNullParameter(peerId, "$peerId");
                NearHubScreen fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Same as action 1 without the group check, so group ids are opened as profiles
                // too.
                NearHubScreen.profileKey = peerId;
                fragment.chatHost.setVisibility(View.GONE);
                fragment.hubScroll.setVisibility(View.VISIBLE);
                fragment.onRefresh.invoke();
                break;
            }
        }
    }
}
