/*
 * Two unrelated result handlers share this class. shape is set by the constructor used and tells
 * run which handler applies, and fields the other shape does not use stay null. message holds
 * toast text in shape 0 and the peer id in shape 1, and flag holds success or the typing state.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

import com.nordevex.baobab.MainActivity;

/**
 * UI-thread result runnable with two shapes.
 * (Activity, message, success, game): a game download finished (GameActionRunnable): long toast
 * with the message, then the games hub is redrawn if it is the page on screen.
 * (typing, fragment, peerId, refreshTask): a chat's typing poll answered (UiDispatchCallback): the
 * answer is recorded, and while that poll is the latest and its chat is still open on screen, it is
 * posted again 1.2 s later.
 */
public final class ToastTask implements Runnable {
    public final int shape;
    public final Activity activity;
    public final String message;
    public final boolean flag;
    public final Object game;
    public final NearHubScreen fragment;
    public final Runnable refreshTask;

    public ToastTask(Activity activity, String message, boolean success, Object game) {
        this.shape = 0;
        this.activity = activity;
        this.message = message;
        this.flag = success;
        this.game = game;
        this.fragment = null;
        this.refreshTask = null;
    }

    public ToastTask(boolean typing, NearHubScreen fragment, String peerId, Runnable refreshTask) {
        this.shape = 1;
        this.activity = null;
        this.message = peerId;
        this.flag = typing;
        this.game = null;
        this.fragment = fragment;
        this.refreshTask = refreshTask;
    }

    @Override
    public void run() {
        if (shape == 0) {
            // A null message shows an empty toast instead of throwing.
            Toast.makeText(activity, message == null ? "" : message, Toast.LENGTH_LONG).show();
            if (flag && activity instanceof MainActivity) {
                MainActivity main = (MainActivity) activity;
                // activeTabIndex is clamped into the list's range, so -1 picks the first tab and
                // an index past the end picks the last. An empty list yields no tab, and nothing
                // is redrawn.
                Tab tab = main.tabs.isEmpty() ? null : (Tab) main.tabs.get(Math.max(0, Math.min(main.activeTabIndex, main.tabs.size() - 1)));
                if (tab != null && tab.url != null && tab.url.startsWith("baobab://jeux")) {
                    main.renderGamesHub();
                }
            }
            return;
        }
        String peerId = message;
        TypingIndicator.markTyping(fragment.store, peerId, flag);
        // refreshTask is compared by identity, so once a newer poll replaces it in NearHubScreen,
        // this chain records one last answer and stops.
        if (refreshTask == NearHubScreen.refreshTask && peerId.equals(NearHubScreen.currentChatKey) && fragment.chatHost.isShown()) {
            NearHubScreen.uiHandler.postDelayed(refreshTask, 1200L);
        }
    }
}
