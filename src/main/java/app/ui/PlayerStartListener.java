package app.ui;

import android.media.MediaPlayer;

final public class PlayerStartListener implements MediaPlayer.OnPreparedListener {
    public final MediaPlayer mediaPlayer;

    public PlayerStartListener(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Starting only here keeps start from running before the player has finished preparing.
     */
    @Override
    public final void onPrepared(MediaPlayer player) {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        b3.s_2.l(mediaPlayer, "$this_apply");
        mediaPlayer.start();
    }
}
