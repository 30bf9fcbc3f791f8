package app.ui;

import android.media.MediaPlayer;
import runtime.RuntimeChecks;

/**
 * When playback ends, it posts a NearUiRunnable in mode 4 for this player and peer to the
 * fragment's UI thread.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ChatFragment owner;
    public final MediaPlayer player;
    public final String peerId;

    public PlaybackCompletionListener(ChatFragment chatFragment, MediaPlayer mediaPlayer, String str) {
        this.owner = chatFragment;
        this.player = mediaPlayer;
        this.peerId = str;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        ChatFragment owner = this.owner;
        RuntimeChecks.checkNotNullParameter(owner, "this$0");
        MediaPlayer player = this.player;
        RuntimeChecks.checkNotNullParameter(player, "$player");
        String peerId = this.peerId;
        RuntimeChecks.checkNotNullParameter(peerId, "$peerId");
        NearUiRunnable runnable = new NearUiRunnable(owner, player, peerId, 4);
        owner.activity.runOnUiThread(runnable);
    }
}
