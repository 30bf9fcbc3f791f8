/*
 * Tests the music screen: the built-in radio playlist, device folders linked through the documents
 * framework, and playback through MediaPlayer. FakeDocs is registered in host() under the
 * authority docs.test and answers child-document queries from a fixed table, so the results of
 * MusicLibrary's folder scan can be traced row by row. ShadowMediaPlayer gets a 60-second media
 * description for every source, so prepare and play succeed without any network. Each test opens
 * MainActivity on a baobab URL, taps clickable TextViews by the start of their text and checks the
 * joined text of hubContent.
 */
package com.nordevex.baobab

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.ui.CardViewFactory
import app.ui.MainMenuAction
import app.ui.MusicLibrary
import app.ui.MusicPlaylist
import app.ui.RadioStations
import app.ui.RemoveEntryAction
import java.io.IOException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** A device folder "Music" (tree primary:Music) with a sub-folder, as a documents provider lists it. */
class FakeDocs : ContentProvider() {
    /**
     * Rows are keyed by the parent's document id, and each gives the child's id, display name and
     * MIME type. The entry "big" holds 900 audio rows for the scan-limit test, and an unknown id
     * yields an empty cursor.
     */
    private val rows = mapOf(
        "primary:Music" to listOf(
            arrayOf("primary:Music/b.mp3", "b.mp3", "audio/mpeg"),
            arrayOf("primary:Music/Sub", "Sub", "vnd.android.document/directory"),
            arrayOf("primary:Music/notes.txt", "notes.txt", "text/plain"),
            arrayOf("primary:Music/A.OGG", "A.OGG", "application/octet-stream"),
            arrayOf("primary:Music/x", null, "audio/mpeg"),
        ),
        "primary:Music/Sub" to listOf(arrayOf("primary:Music/Sub/c.m4a", "c.m4a", "audio/mp4")),
        "big" to (1..900).map { arrayOf("big/$it", "t$it.mp3", "audio/mpeg") },
    )
    override fun onCreate() = true
    /**
     * Projection, selection and sort are ignored, so the same three columns always come back.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
        MatrixCursor(arrayOf("document_id", "_display_name", "mime_type")).apply {
            // For a tree child-documents URI, getDocumentId returns the id of the parent whose
            // children are listed.
            rows[DocumentsContract.getDocumentId(uri)]?.forEach { addRow(it) }
        }
    /**
     * The scan only queries, so type lookup and every write method do nothing.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MusicTest {
    /**
     * A tree URI for the document id primary:Music, with the colon percent-encoded.
     */
    private val tree = "content://docs.test/tree/primary%3AMusic"
    /**
     * Equals the app's built-in radio playlist, which is why the remove action can be tried on it
     * directly.
     */
    private val radio = MusicPlaylist("radio-cm", "Radios Cameroun", "baobab://radio/cm")

    @Before
    fun host() {
        // Every source is playable for Robolectric's player; it never connects to the radio hosts.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Registering the provider before any activity opens lets linked folder URIs resolve
        // against FakeDocs.
        Robolectric.setupContentProvider(FakeDocs::class.java, "docs.test")
    }

    private fun open(url: String = "baobab://music"): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            .setup().get().also { idle() }

    /**
     * Saving the playlist before open() makes the folder appear on the very first render.
     */
    private fun linkedFolder() =
        MusicLibrary(RuntimeEnvironment.getApplication()).savePlaylists(arrayListOf(MusicPlaylist(tree, "Music", tree)))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Collects only leaf TextViews in depth-first order, Buttons included.
     */
    private fun views(v: View): List<TextView> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOfNotNull(v as? TextView)

    private fun tap(a: MainActivity, text: String) {
        // Picks the first clickable TextView whose text starts with the prefix. For example, "01
        // CRTV" reaches the numbered row of the first station.
        views(a.hubContent).first { it.hasOnClickListeners() && it.text.startsWith(text) }.performClick()
        idle()
    }

    private fun shown(a: MainActivity) = texts(a.hubContent)

    /**
     * The !! throws when no player exists, as after a station that could not be opened.
     */
    private fun player(a: MainActivity): MediaPlayer = a.musicStore.mediaPlayer!!

    @Test
    fun musicScreenShowsRadioPlaylistFirstThenFoldersAndNumberedStations() {
        linkedFolder()
        val a = open("baobab://newtab")
        a.addressBar.setText("baobab://musique")
        a.addressBar.onEditorAction(EditorInfo.IME_ACTION_GO)
        idle()
        val s = shown(a)
        assertTrue(s, s.startsWith("Studio local\nMusique\n"))
        val order = listOf("EN DIRECT\nRadios Cameroun\n21 stations en direct", "Music\nDossier local\nRetirer",
            "01  CRTV Poste National  ·  Yaoundé", "21  Balla Radio  ·  Cameroun", "Rien en lecture\nLecture\nSuivant")
        // Each expected block must be present, with its index of at least 0, and the indices must
        // rise in the listed order.
        val at = order.map { s.indexOf(it) }
        assertTrue(s, at.none { it < 0 } && at == at.sorted())
        assertEquals(21, RadioStations.stations.size)
    }

    @Test
    fun linkFolderOpensTreePickerAndAddsThePickedTreeAsPlaylist() {
        val a = open()
        tap(a, "Lier un dossier")
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.action)
        // The picker result returns RESULT_OK with the tree URI as its data, which adds the folder
        // as a playlist.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(tree)))
        idle()
        assertTrue(shown(a).contains("Music\nDossier local\nRetirer"))
        assertEquals(listOf(MusicPlaylist(tree, "Music", tree)), MusicLibrary(a).loadPlaylists())
    }

    @Test
    fun linkingTheSameFolderAgainOrCancellingAddsNoPlaylist() {
        linkedFolder()
        val a = open()
        // The first pass links the same tree again and the second cancels with null data. Neither
        // pass may add a playlist.
        for (data in listOf(Intent().setData(Uri.parse(tree)), null)) {
            tap(a, "Lier un dossier")
            val started = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(started.intent, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
            idle()
        }
        assertEquals(1, MusicLibrary(a).loadPlaylists().size)
        assertEquals(1, Regex("Dossier local").findAll(shown(a)).count())
    }

    @Test
    fun selectingAPlaylistListsItsAudioFilesByNameAndBackToRadio() {
        linkedFolder()
        val a = open()
        tap(a, "Music")
        // Sub-folders are scanned, non-audio files and unnamed rows skipped, names ordered ignoring case.
        assertTrue(shown(a), shown(a).contains("\n01  A\n02  b\n03  c\nRien en lecture"))
        tap(a, "Radios Cameroun")
        assertTrue(shown(a).contains("01  CRTV Poste National"))
        assertFalse(shown(a).contains("01  A\n"))
    }

    @Test
    fun tappingATrackPlaysItStationStreamsAndFilePlaysFromItsUri() {
        linkedFolder()
        val a = open()
        tap(a, "03  Équinoxe 93 FM")
        // A station plays from its stream URI, and the screen header then shows the playlist, the
        // station and its city.
        assertEquals(Uri.parse("https://s6.citrus3.com/stream/radioequinoxe"), shadowOf(player(a)).sourceUri)
        assertTrue(player(a).isPlaying)
        assertTrue(shown(a), shown(a).startsWith("Radios Cameroun\nÉquinoxe 93 FM\nDouala\n"))
        assertTrue(shown(a).contains("Équinoxe 93 FM\nPause\nSuivant"))

        tap(a, "Music")
        tap(a, "02  b")
        // A file track plays from the document URI built from the tree and its document id.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(Uri.parse(tree), "primary:Music/b.mp3"), shadowOf(player(a)).sourceUri)
        assertTrue(player(a).isPlaying)
        assertTrue(shown(a).startsWith("Studio local\nb\n"))
    }

    @Test
    fun nowPlayingPlaysPausesResumesAndNextWrapsAround() {
        val a = open()
        tap(a, "Lecture")
        assertEquals("CRTV Poste National", a.musicStore.currentTrack!!.title)
        assertTrue(player(a).isPlaying)
        tap(a, "Pause")
        assertFalse(player(a).isPlaying)
        assertFalse(a.musicStore.playing)
        assertTrue(shown(a).contains("CRTV Poste National\nLecture\nSuivant"))
        tap(a, "Lecture")
        assertTrue(player(a).isPlaying)
        tap(a, "Suivant")
        assertEquals("CRTV Suellaba FM", a.musicStore.currentTrack!!.title)
        tap(a, "21  Balla Radio")
        // Suivant after the last station, number 21, wraps around to the first one.
        tap(a, "Suivant")
        assertEquals("CRTV Poste National", a.musicStore.currentTrack!!.title)
        assertTrue(player(a).isPlaying)
    }

    @Test
    fun completionAndPlayerErrorClearThePlayingState() {
        linkedFolder()
        val a = open()
        tap(a, "Music")
        tap(a, "01  A")
        assertTrue(a.musicStore.playing)
        // Idling 61 seconds runs past the 60-second duration, so the completion listener fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertFalse(a.musicStore.playing)

        tap(a, "Radios Cameroun")
        tap(a, "01  CRTV")
        assertTrue(a.musicStore.playing)
        // Firing the player's error listener must also clear the playing state.
        shadowOf(player(a)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004)
        assertFalse(a.musicStore.playing)
    }

    @Test
    fun aStationThatCannotBeOpenedLeavesNoPlayerButIsNamed() {
        // Index 4 is the station listed as "05". Its URI is made to throw an IOException when it
        // is set as the data source.
        val url = RadioStations.stations[4].streamUrl
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), IOException("unreachable"))
        val a = open()
        tap(a, "05  Globe 360 Radio")
        // The failed open leaves no player and no playing state, yet the now-playing card still
        // names the station.
        assertNull(a.musicStore.mediaPlayer)
        assertFalse(a.musicStore.playing)
        assertTrue(shown(a).contains("Globe 360 Radio\nLecture\nSuivant"))
    }

    @Test
    fun removingAFolderDropsItAndStopsPlaybackButTheRadioPlaylistStays() {
        val other = "content://docs.test/tree/primary%3AOther"
        // Other is listed before Music, so the first "Retirer" found belongs to Other.
        MusicLibrary(RuntimeEnvironment.getApplication()).savePlaylists(arrayListOf(MusicPlaylist(other, "Other", other), MusicPlaylist(tree, "Music", tree)))
        val a = open()
        tap(a, "Music")
        tap(a, "01  A")
        // Removing another folder leaves this folder's track playing.
        tap(a, "Retirer")
        assertEquals(listOf(MusicPlaylist(tree, "Music", tree)), MusicLibrary(a).loadPlaylists())
        assertTrue(player(a).isPlaying)
        // Removing the playing folder releases the player and clears the current track, while the
        // radio list stays on screen.
        tap(a, "Retirer")
        assertFalse(shown(a).contains("Dossier local"))
        assertTrue(MusicLibrary(a).loadPlaylists().isEmpty())
        assertNull(a.musicStore.mediaPlayer)
        assertNull(a.musicStore.currentTrack)
        assertTrue(shown(a).contains("01  CRTV Poste National"))

        // The radio card offers no "Retirer"; the remove action itself leaves it and its station alone.
        tap(a, "01  CRTV")
        // The card factory is built directly from the activity's views and player, so the remove
        // action can be called on the radio playlist.
        val screen = CardViewFactory(a, a.hubContent, a.musicStore, MainMenuAction(a, 5), MainMenuAction(a, 6))
        RemoveEntryAction(screen, radio, 1).invoke()
        idle()
        assertFalse(shown(a).contains("Retirer"))
        assertTrue(shown(a).contains("Radios Cameroun\n21 stations en direct"))
        assertTrue(player(a).isPlaying)
    }

    @Test
    fun folderScanStopsAt800Tracks() {
        val library = MusicLibrary(RuntimeEnvironment.getApplication())
        val found = ArrayList<Any>()
        // The "big" folder holds 900 audio rows, and the scan stops adding tracks at 800.
        library.scanFolder(DocumentsContract.buildChildDocumentsUriUsingTree(Uri.parse(tree), "big"), found)
        assertEquals(800, found.size)
    }
}
