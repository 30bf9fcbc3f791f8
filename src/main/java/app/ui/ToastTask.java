package app.ui;

import android.app.Activity;
import android.widget.Toast;

import com.nordevex.baobab.MainActivity;

/**
 * UI-thread result runnable with two shapes.
 * (Activity, message, success, game): a game download finished (GameActionRunnable): long toast
 * with the message, then the games hub is redrawn if it is the page on screen.
 * (changed, fragment, peerId, refreshTask): a background chat refresh finished
 * (UiDispatchCallback): when something changed and that chat is still open, it is redrawn (which
 * schedules the next refresh).
 */
public final class ToastTask implements Runnable {
    public final int shape;
    public final Activity activity;
    public final String message;
    public final boolean flag;
    public final Object game;
    public final ChatFragment fragment;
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

    public ToastTask(boolean changed, ChatFragment fragment, String peerId, Runnable refreshTask) {
        this.shape = 1;
        this.activity = null;
        this.message = peerId;
        this.flag = changed;
        this.game = null;
        this.fragment = fragment;
        this.refreshTask = refreshTask;
    }

    @Override
    public void run() {
        if (shape == 0) {
            Toast.makeText(activity, message == null ? "" : message, Toast.LENGTH_LONG).show();
            if (flag && activity instanceof MainActivity) {
                MainActivity main = (MainActivity) activity;
                Tab tab = main.tabs.isEmpty() ? null : (Tab) main.tabs.get(Math.max(0, Math.min(main.activeTabIndex, main.tabs.size() - 1)));
                if (tab != null && tab.url != null && tab.url.startsWith("baobab://jeux")) {
                    main.renderGamesHub();
                }
            }
            return;
        }
        String peerId = message;
        if (flag && peerId != null && peerId.equals(ChatFragment.currentChatKey)) {
            String name = ChatFragment.currentPeerName;
            fragment.openChat(peerId, name == null ? "Ami" : name, false);
        }
    }
}
