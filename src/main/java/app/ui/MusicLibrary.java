/*
 * Plays audio tracks, saves and loads playlists, and collects audio files from a document tree.
 * play keeps at most one MediaPlayer alive and records the current track and playing state.
 * Playlists are stored as one JSON array string under "playlists" in the "baobab-music"
 * preferences, so loadPlaylists reads back exactly what savePlaylists last wrote. scanFolder walks
 * a document tree depth first, adding audio entries to a caller-owned list capped at 800.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MusicLibrary {

    public final Context context;
    public final SharedPreferences prefs;
    /**
     * Null when nothing is loaded or the last play failed; play replaces it each time.
     */
    public MediaPlayer mediaPlayer;
    public String defaultSource;
    public MusicTrack currentTrack;
    /**
     * For web URIs this turns true before preparation finishes, so it means playback was
     * requested, not that sound has started.
     */
    public boolean playing;

    public MusicLibrary(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("baobab-music", Context.MODE_PRIVATE);
        this.defaultSource = "radio-cm";
    }

    /**
     * The previous player is always released first, so at most one exists. On any failure the new
     * player is released, mediaPlayer stays null and playing is false, but currentTrack still names
     * the failed track.
     */
    public final void play(MusicTrack track) {
        MediaPlayer current = this.mediaPlayer;
        if (current != null) {
            current.release();
        }
        this.mediaPlayer = null;
        this.playing = false;
        this.currentTrack = track;
        MediaPlayer created = null;
        try {
            // Kept in created as well, so the catch block can release a player that failed partway
            // through setup.
            MediaPlayer mp = created = new MediaPlayer();
            mp.setDataSource(this.context, track.uri);
            mp.setOnCompletionListener(new MusicCompletionListener(this));
            mp.setOnErrorListener(new RadioErrorListener(this));
            // Web URIs are prepared asynchronously and started by PlayerStartListener; other URIs
            // are prepared and started on the calling thread.
            if (track.isWebUri()) {
                this.playing = true;
                mp.setOnPreparedListener(new PlayerStartListener(mp));
                mp.prepareAsync();
            } else {
                mp.prepare();
                mp.start();
                this.playing = true;
            }
            // Only assigned once every setup step has succeeded.
            this.mediaPlayer = mp;
        } catch (Exception e) {
            if (created != null) {
                created.release();
            }
            this.playing = false;
        }
    }

    /**
     * Replaces the whole stored array with one object per playlist holding id, name and treeUri.
     * An element that is not a MusicPlaylist throws ClassCastException, which is rethrown.
     */
    public final void savePlaylists(ArrayList playlists) {
        try {
            JSONArray array = new JSONArray();
            Iterator iterator = playlists.iterator();
            while (iterator.hasNext()) {
                MusicPlaylist playlist = (MusicPlaylist) iterator.next();
                array.put(
                        new JSONObject()
                                .put("id", playlist.playlistId)
                                .put("name", playlist.playlistName)
                                .put("treeUri", playlist.treeUri));
            }
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            this.prefs.edit().putString("playlists", array.toString()).apply();
        } catch (Throwable t) {
            // Rethrows the original throwable unwrapped, including the checked JSONException.
            throw sneakyThrow(t);
        }
    }

    public final java.util.List<MusicPlaylist> loadPlaylists() {
        try {
            // A missing key reads as "[]", which loads as an empty list.
            String raw = this.prefs.getString("playlists", "[]");
            if (raw == null) {
                raw = "[]";
            }
            JSONArray array = new JSONArray(raw);
            java.util.ArrayList<MusicPlaylist> out = new java.util.ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // getJSONObject and getString throw on a missing or wrong-typed entry, so one bad
                // record fails the whole load rather than being skipped. Example:
                // [{"id":"a","name":"Rock","treeUri":"t"}] gives one playlist with those three
                // values.
                JSONObject item = array.getJSONObject(i);
                String id = item.getString("id");
                String name = item.getString("name");
                String treeUri = item.getString("treeUri");
                out.add(new MusicPlaylist(id, name, treeUri));
            }
            // Freeze the builder into a read-only list
            java.util.List<MusicPlaylist> frozen = java.util.Collections.unmodifiableList(out);
            // An empty result returns the shared empty list instead of out.
            return out.isEmpty() ? java.util.Collections.<MusicPlaylist>emptyList() : frozen;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void scanFolder(Uri treeUri, ArrayList output) {
        // Checked on entry and again per row, and each row adds at most one track, so the list
        // never grows past 800, even across recursion.
        if (output.size() >= 800) {
            return;
        }
        // A null cursor from the resolver skips the folder without error.
        Cursor cursor = this.context.getContentResolver().query(
                treeUri,
                new String[] {"document_id", "_display_name", "mime_type"},
                null, null, null);
        if (cursor != null) {
            try {
                int indexDocId = cursor.getColumnIndex("document_id");
                int indexName = cursor.getColumnIndex("_display_name");
                int indexMime = cursor.getColumnIndex("mime_type");
                while (cursor.moveToNext() && output.size() < 800) {
                    String documentId = cursor.getString(indexDocId);
                    String displayName = cursor.getString(indexName);
                    if (displayName == null) {
                        // Rows without a display name are skipped, since the name is needed for
                        // the extension check and the title.
                        continue;
                    }
                    String mimeType = cursor.getString(indexMime);
                    if (mimeType == null) {
                        mimeType = "";
                    }
                    Uri entryUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
                    if (Intrinsics.areEqual(mimeType, "vnd.android.document/directory")) {
                        Uri childUri = DocumentsContract
                                .buildChildDocumentsUriUsingTree(treeUri, documentId);
                        // Subfolders are scanned depth first into the same output list, so the 800
                        // cap covers the whole tree.
                        scanFolder(childUri, output);
                    } else {
                        // An audio/ MIME type is enough on its own; any other type falls back to
                        // the file extension.
                        boolean looksLikeAudio = StringsKt.startsWith(mimeType, "audio/", false);
                        if (!looksLikeAudio) {
                            Pattern pattern = Pattern.compile(
                                    ".*\\.(mp3|m4a|aac|flac|ogg|opus|wav|aiff|aif)$",
                                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                            // The extension match ignores case, so "Song.FLAC" typed as
                            // application/octet-stream is kept.
                            if (!pattern.matcher(displayName).matches()) continue;
                        }
                        String uriString = entryUri.toString();
                        // Drops only the last extension: "a.b.mp3" gives "a.b", and a name without
                        // a dot is kept whole.
                        String title = StringsKt.substringBeforeLast(displayName, '.', displayName);
                        output.add(new MusicTrack(uriString, title, entryUri, null, 8, null));
                    }
                }
            } catch (Throwable th) {
                // closeFinally closes the cursor and attaches any close failure to th as
                // suppressed, then th propagates.
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(cursor, th);
                }
            }
            // Normal path: the cursor is closed with no pending failure.
            CloseableKt.closeFinally(cursor, null);
        }
    }

    /**
     * The unchecked cast to T is erased, so any throwable escapes without a throws clause. The
     * RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
