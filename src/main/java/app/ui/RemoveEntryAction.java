/*
 * Action for a music folder entry. Kind 0 makes the entry's playlist id the store's default
 * source. Any other kind removes the entry from the saved playlists, unless its id is protected.
 * Removal rewrites the stored list without that id. If the current track's URI lies under the
 * folder's tree URI, removal also releases and clears the player. Both paths end with onRefresh.
 */
package app.ui;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class RemoveEntryAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final MusicPlaylist entry;
    public final CardViewFactory owner;
    public final int kind;

    public RemoveEntryAction(CardViewFactory owner, MusicPlaylist entry, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (kind) {
            case 0: {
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
        MusicPlaylist entry = this.entry;
        CardViewFactory owner = this.owner;
        switch (kind) {
            case 0: {
                owner.store.defaultSource = entry.playlistId;
                owner.onRefresh.invoke();
                return;
            }
            default: {
                MusicLibrary lib = owner.store;
                String id = entry.playlistId;
                // A protected id is left in place, and only the refresh runs.
                if (!ProtectedSources.contains(id)) {
                    List sources = lib.loadPlaylists();
                    ArrayList kept = new ArrayList<>();
                    ListIterator iterator = sources.listIterator(0);
                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        // Every entry with the matching id is dropped, so duplicates go together.
                        // The rest keep their order.
                        if (!kotlin.jvm.internal.Intrinsics.areEqual(((MusicPlaylist) item).playlistId, id)) {
                            kept.add(item);
                        }
                    }
                    lib.savePlaylists(kept);
                    // Release the player when the track playing comes from the removed folder
                    if (lib.currentTrack != null && lib.currentTrack.uri.toString().startsWith(entry.treeUri + "/")) {
                        MediaPlayer player = lib.mediaPlayer;
                        if (player != null) {
                            player.release();
                        }
                        // All four playback fields are reset together, so nothing keeps a released
                        // player as current.
                        lib.mediaPlayer = null;
                        lib.playing = false;
                        lib.currentTrack = null;
                    }
                }
                owner.onRefresh.invoke();
                return;
            }
        }
    }
}
