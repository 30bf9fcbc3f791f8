/*
 * Clears the library's playing flag when its MediaPlayer reaches the end of a track. The player
 * itself is neither stopped nor released here.
 */
package app.ui;

import android.media.MediaPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MusicLibrary library;

    public MusicCompletionListener(MusicLibrary musicLibrary) {
        this.library = musicLibrary;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        MusicLibrary library = this.library;
        Intrinsics.checkNotNullParameter(library, "this$0");
        library.playing = false;
    }
}
