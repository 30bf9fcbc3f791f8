/*
 * Starts playback of the player it was built with as soon as that player reports it is prepared.
 */
package app.ui;

import android.media.MediaPlayer;
import kotlin.jvm.internal.Intrinsics;

final public class PlayerStartListener implements MediaPlayer.OnPreparedListener {
    public final MediaPlayer mediaPlayer;

    public PlayerStartListener(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        Intrinsics.checkNotNullParameter(mediaPlayer, "$this_apply");
        // The captured player is started, not the one handed to onPrepared.
        mediaPlayer.start();
    }
}
