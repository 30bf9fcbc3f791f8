/*
 * Music-card action chosen by kind. Kind 0 invokes the owner's folder picker, kind 1 toggles play
 * and pause, and any other kind plays the next track. Kinds other than 0 change the owner's
 * MusicLibrary store using its track list and then call onRefresh, so the card redraws from the
 * new state.
 */
package app.ui;

import android.media.MediaPlayer;

import java.util.Iterator;
import java.util.List;

public final class PlaybackAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final CardViewFactory owner;
    public final int kind;

    public PlaybackAction(CardViewFactory owner, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (kind) {
            case 0: {
                runAction();
                return unit;
            }
            case 1: {
                runAction();
                return unit;
            }
            default: {
                runAction();
                return unit;
            }
        }
    }

    public final void runAction() {
        CardViewFactory owner = this.owner;
        switch (kind) {
            case 0: {
                owner.onPickFolder.invoke();
                return;
            }
            case 1: {
                MusicLibrary lib = owner.store;
                List tracks = owner.items;
                MediaPlayer player = lib.mediaPlayer;
                // No player yet means nothing has played, so the first track starts, or nothing
                // happens if the list is empty. An existing player is paused or resumed, and the
                // playing flag is set to match.
                if (player == null) {
                    MusicTrack first = (MusicTrack) kotlin.collections.CollectionsKt.firstOrNull(tracks);
                    if (first != null) {
                        lib.play(first);
                    }
                } else if (player.isPlaying()) {
                    player.pause();
                    lib.playing = false;
                } else {
                    player.start();
                    lib.playing = true;
                }
                owner.onRefresh.invoke();
                return;
            }
            default: {
                MusicLibrary lib = owner.store;
                List tracks = owner.items;
                if (!tracks.isEmpty()) {
                    // Play the track after the current one, or the first one when none is current
                    Iterator iterator = tracks.iterator();
                    int index = 0;
                    while (true) {
                        if (iterator.hasNext()) {
                            String trackId = ((MusicTrack) iterator.next()).id;
                            MusicTrack current = lib.currentTrack;
                            // Tracks are counted until one's id equals the current track's id.
                            // With no current track the compared id is null, so only a track with
                            // a null id could match.
                            if (!kotlin.jvm.internal.Intrinsics.areEqual(trackId, current != null ? current.id : null)) {
                                index++;
                                continue;
                            }
                        } else {
                            // Reaching the end without a match sets index to -1, which selects the
                            // first track below.
                            index = -1;
                        }
                        // Example: with 3 tracks and the current one at index 2, (2+1)%3 = 0 wraps
                        // back to the first track.
                        lib.play((MusicTrack) tracks.get((index >= 0 ? index + 1 : 0) % tracks.size()));
                        break;
                    }
                }
                owner.onRefresh.invoke();
                return;
            }
        }
    }
}
