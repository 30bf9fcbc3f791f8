/*
 * Reacts to any playback error by clearing the music library's playing flag.
 */
package app.ui;

import android.media.MediaPlayer;
import kotlin.jvm.internal.Intrinsics;

final public class RadioErrorListener implements MediaPlayer.OnErrorListener {
    public final MusicLibrary library;

    public RadioErrorListener(MusicLibrary library) {
        this.library = library;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        MusicLibrary library = this.library;
        Intrinsics.checkNotNullParameter(library, "this$0");
        library.playing = false;
        // Returning true tells the platform player the error was handled, so its completion
        // listener is not called afterwards.
        return true;
    }
}
