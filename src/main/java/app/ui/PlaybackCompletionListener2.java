package app.ui;

import android.media.MediaPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackCompletionListener2 implements MediaPlayer.OnCompletionListener {
    public final MusicLibrary player;

    public PlaybackCompletionListener2(MusicLibrary musicLibrary) {
        this.player = musicLibrary;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        MusicLibrary library = this.player;
        Intrinsics.checkNotNullParameter(library, "this$0");
        library.playing = false;
    }
}
