/*
 * Throttles typing notifications for one-to-one chats as the message field changes. Each change
 * first cancels the delayed update stored in screen.scanSession. It then sends at once, or
 * schedules a PeerStatusRunnable 400 ms later and stores it there. Only onTextChanged does
 * anything; the other two callbacks are empty.
 */
package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import kotlin.text.StringsKt;

public final class TypingTextWatcher implements TextWatcher {
    public final String peerId;
    public final NearHubScreen screen;
    public TypingTextWatcher(NearHubScreen screen, String peerId) {
        this.peerId = peerId;
        this.screen = screen;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String peerId = this.peerId;
        // Group chats (ids starting with "group:") send no typing updates.
        if (StringsKt.startsWith(peerId, "group:", false)) {
            return;
        }
        // Whitespace-only text counts as blank as well.
        boolean blank = s == null || StringsKt.isBlank(s);
        NearHubScreen screen = this.screen;
        PeerStatusRunnable runnable = screen.scanSession;
        Handler handler = screen.handler;
        // Any pending delayed update is cancelled first, so at most one stays queued.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        // Empty text sends typing=false immediately.
        if (blank) {
            screen.sendTyping(peerId, false);
            return;
        }
        // Every keystroke cancels the queued update first. Steady typing inside the 1800 ms window
        // therefore keeps pushing the update back until the user pauses for 400 ms.
        long now = System.currentTimeMillis();
        // More than 1800 ms since lastTypingAt sends at once. Otherwise the update waits 400 ms,
        // so typing 1000 ms after the last update defers it.
        if (now - screen.lastTypingAt > 1800) {
            screen.sendTyping(peerId, true);
        } else {
            PeerStatusRunnable nextRunnable = new PeerStatusRunnable(0, screen, peerId);
            handler.postDelayed(nextRunnable, 400);
            screen.scanSession = nextRunnable;
        }
    }
}
