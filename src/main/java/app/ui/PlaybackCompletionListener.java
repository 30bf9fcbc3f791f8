/*
 * Captures the screen, player and peer when constructed, so the completion callback ignores the
 * player passed in by MediaPlayer and forwards the captured one.
 */
package app.ui;

import android.media.MediaPlayer;
import kotlin.jvm.internal.Intrinsics;

/**
 * When playback ends, it posts a NearUiRunnable in mode 4 for this player and peer to the
 * fragment's UI thread.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final NearHubScreen owner;
    public final MediaPlayer player;
    public final String peerId;

    public PlaybackCompletionListener(NearHubScreen owner, MediaPlayer player, String peerId) {
        this.owner = owner;
        this.player = player;
        this.peerId = peerId;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        NearHubScreen owner = this.owner;
        // Each captured value is checked; a null one throws before anything is posted.
        Intrinsics.checkNotNullParameter(owner, "this$0");
        MediaPlayer player = this.player;
        Intrinsics.checkNotNullParameter(player, "$player");
        String peerId = this.peerId;
        Intrinsics.checkNotNullParameter(peerId, "$peerId");
        NearUiRunnable runnable = new NearUiRunnable(owner, player, peerId, 4);
        owner.activity.runOnUiThread(runnable);
    }
}
