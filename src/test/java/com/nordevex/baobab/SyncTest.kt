package com.nordevex.baobab

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Settings → "Sync desktop ↔ mobile": "Envoyer" and "Recevoir" against the sync stand-in. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val standIns = StandIns()
    private val app: Context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = standIns.close()

    private fun settings(): MainActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("baobab://settings"))
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Throws NoSuchElementException when no EditText carries that hint.
     */
    private fun MainActivity.field(hint: String) = viewsUnder(hubContent).filterIsInstance<EditText>().first { it.hint == hint }

    /** Clicks the button and waits for the toast the sync job ends with. */
    private fun MainActivity.click(label: String): String {
        // Without the reset, a toast left by an earlier click would be returned at once as this
        // click's result.
        ShadowToast.reset()
        viewsUnder(hubContent).filterIsInstance<Button>().first { it.text == label }.performClick()
        // Polls every 20 ms for up to 10 s, idling the main looper each round so that work posted
        // there, including the toast, gets to run.
        val end = System.currentTimeMillis() + 10_000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun browserPrefs() = app.getSharedPreferences("baobab_browser", Context.MODE_PRIVATE)

    private fun seedBookmarks(vararg urls: String) {
        // Ids and titles follow the index, so seedBookmarks of two URLs gives b0 titled Local 0
        // and b1 titled Local 1.
        val list = urls.mapIndexed { i, u -> JSONObject().put("id", "b$i").put("title", "Local $i").put("url", u) }
        browserPrefs().edit().putString("bookmarks", org.json.JSONArray(list).toString()).commit()
    }

    @Test
    fun sendThenReceiveOnFreshStateBringsBookmarksAndSettingsBack() {
        // Bookmarks and non-default settings are written before the activity is built, so it loads
        // them when it starts.
        seedBookmarks("https://a.example/", "https://b.example/")
        browserPrefs().edit().putString("searchEngineId", "bing").putBoolean("httpsOnly", false).commit()
        val first = settings()
        first.field("https://…").setText(standIns.sync.url() + "/sync")
        first.field("Bearer…").setText("jeton-1")
        assertEquals("Favoris envoyés (2)", first.click("Envoyer"))
        val syncPrefs = app.getSharedPreferences("baobab_prefs", Context.MODE_PRIVATE)
        assertEquals(standIns.sync.url() + "/sync", syncPrefs.getString("nordevexSyncUrl", null))
        assertEquals("jeton-1", syncPrefs.getString("nordevexSyncToken", null))

        // Clearing only baobab_browser leaves the URL and token saved by the first click in
        // baobab_prefs, so Recevoir works without typing them again.
        browserPrefs().edit().clear().commit()
        val fresh = settings()
        assertEquals(0, fresh.bookmarks.size)
        assertEquals("2 favoris reçus", fresh.click("Recevoir"))
        assertEquals(listOf("https://a.example/", "https://b.example/"), fresh.bookmarks.map { it.url })
        assertEquals("bing", fresh.searchEngineId)
        assertEquals(false, fresh.httpsOnly)
        // Idling lets work posted to the main thread finish before the stored preferences are read
        // back.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("bing", browserPrefs().getString("searchEngineId", null))
        assertEquals(2, org.json.JSONArray(browserPrefs().getString("bookmarks", "[]")).length())
    }

    @Test
    fun receiveMergesByUrlKeepsWebAddressesOnlyAndKeepsUnsentSettings() {
        // The desktop side posts its document for the same token.
        val doc = JSONObject().put("bookmarks", org.json.JSONArray()
            .put(JSONObject().put("id", "d1").put("title", "B desktop").put("url", "https://b.example/"))
            .put(JSONObject().put("id", "d2").put("title", "C").put("url", "http://c.example/"))
            .put(JSONObject().put("id", "d3").put("title", "Fichier").put("url", "file:///etc/hosts")))
            .put("settings", JSONObject().put("blockTrackers", false))
        // Posted under jeton-local, the token configure() stores next, so Recevoir fetches this
        // document.
        post(standIns.sync.url() + "/sync", "jeton-local", doc)
        seedBookmarks("https://a.example/", "https://b.example/")
        standIns.configure(app)
        val activity = settings()
        assertEquals("2 favoris reçus", activity.click("Recevoir"))
        // Merging by URL keeps a and b in their local order and appends c. b takes the desktop
        // title.
        assertEquals(listOf("https://a.example/", "https://b.example/", "http://c.example/"), activity.bookmarks.map { it.url })
        assertEquals("B desktop", activity.bookmarks[1].title)
        assertEquals(false, activity.blockTrackers)
        // Only blockTrackers was sent, so search engine and httpsOnly keep the values the app has
        // without them.
        assertEquals("duckduckgo", activity.searchEngineId)
        assertEquals(true, activity.httpsOnly)
    }

    @Test
    fun blankUrlUnknownTokenAndDeadServerGiveTheCodesMessages() {
        seedBookmarks("https://a.example/")
        val activity = settings()
        // A URL of only spaces is refused by both buttons, each with the message asserted for it.
        activity.field("https://…").setText("  ")
        assertEquals("Configurez l’URL de sync EXAMPLECORP", activity.click("Envoyer"))
        assertEquals("Configurez l’URL de sync EXAMPLECO", activity.click("Recevoir"))

        activity.field("https://…").setText(standIns.sync.url() + "/sync")
        // An unknown token gets a 404 from the server, and the local bookmarks stay as seeded.
        activity.field("Bearer…").setText("personne")
        assertEquals("Erreur sync (404)", activity.click("Recevoir"))
        assertEquals(1, activity.bookmarks.size)

        // With the server down, the exact message is not pinned; it only has to be neither the
        // success text nor empty.
        standIns.sync.stop()
        val message = activity.click("Envoyer")
        assertNotEquals("Favoris envoyés (1)", message)
        assertNotEquals("", message)
    }

    private fun post(url: String, token: String, doc: JSONObject) {
        val con = URL(url).openConnection() as HttpURLConnection
        con.requestMethod = "POST"
        con.doOutput = true
        con.setRequestProperty("Authorization", "Bearer $token")
        // The body is the document's JSON text. Reading responseCode afterwards completes the
        // request.
        con.outputStream.use { it.write(doc.toString().toByteArray()) }
        assertEquals(200, con.responseCode)
    }
}

/** Every view under [view], depth first. */
internal fun viewsUnder(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { viewsUnder(view.getChildAt(it)) } else emptyList()
