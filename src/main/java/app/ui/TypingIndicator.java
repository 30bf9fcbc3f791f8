/*
 * Keeps per-peer typing deadlines in NearHubScreen.mediaCache, keyed by the peer id as resolved by
 * NearStore, and drives the typing label of the open chat. markTyping sets or clears a deadline
 * and, when the peer is the current chat, posts a ShowTypingRunnable to the UI handler. showTyping
 * shows the label while the deadline lies in the future and queues a ShowTypingRunnable 800 ms
 * later, first cancelling the one stored in NearHubScreen.pendingRunnable. Otherwise it hides and
 * empties the label.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TypingIndicator {
    public TypingIndicator(DefaultConstructorMarker marker) {}

    public static void markTyping(NearStore store, String peerId, boolean typing) {
        Intrinsics.checkNotNullParameter(store, "store");
        String resolvePeer = store.resolvePeer(peerId);
        if (typing) {
            // typing state expires after 4.5 seconds
            NearHubScreen.mediaCache.put(resolvePeer, Long.valueOf(System.currentTimeMillis() + 4500L));
        } else {
            // Clearing removes the entry, which showTyping then reads as deadline 0.
            NearHubScreen.mediaCache.remove(resolvePeer);
        }
        String chatKey = NearHubScreen.currentChatKey;
        if (chatKey == null) {
            return;
        }
        if (!NearStore.isSamePeer(chatKey, resolvePeer)) {
            return;
        }
        // The runnable is given the chat key rather than the resolved id.
        NearHubScreen.uiHandler.post(new ShowTypingRunnable(store, chatKey, 0));
    }

    public static void showTyping(NearStore store, String peerId) {
        TextView typingView = NearHubScreen.typingView;
        // With no typingView set, nothing is shown, hidden or rescheduled.
        if (typingView == null) {
            return;
        }
        Runnable pendingRunnable = NearHubScreen.pendingRunnable;
        if (pendingRunnable != null) {
            NearHubScreen.uiHandler.removeCallbacks(pendingRunnable);
        }
        Long expires = (Long) NearHubScreen.mediaCache.get(store.resolvePeer(peerId));
        if ((expires != null ? expires.longValue() : 0L) > System.currentTimeMillis()) {
            // A null or blank peer name is shown as "…".
            String peerName = NearHubScreen.currentPeerName;
            if (peerName != null) {
                if (StringsKt.isBlank(peerName)) {
                    peerName = null;
                }
                if (peerName == null) {
                    peerName = "…";
                }
            } else {
                peerName = "…";
            }
            typingView.setText(peerName.concat(" écrit…"));
            typingView.setVisibility(View.VISIBLE);
            ShowTypingRunnable showTypingRunnable = new ShowTypingRunnable(store, peerId, 1);
            NearHubScreen.pendingRunnable = showTypingRunnable;
            NearHubScreen.uiHandler.postDelayed(showTypingRunnable, 800L);
            return;
        }
        typingView.setVisibility(View.GONE);
        typingView.setText("");
    }
}
