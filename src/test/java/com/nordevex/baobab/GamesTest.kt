/*
 * Drives MainActivity opened on the games hub under Robolectric. It checks the hub cards,
 * downloads packs into the local mirror, plays them online or through the local HTTP server, and
 * checks how the WebView client intercepts offline routes. Each test starts from a fresh StandIns
 * and a network that start() marks as online. Work moves between the activity's background
 * executor and the main looper, so any assertion on toasts, files or manifest entries has to come
 * after settle(). click() only idles the looper, while installed(), mirror() and entry() prepare
 * and read the pack files and manifest kept by a.gameCache.
 */
package com.nordevex.baobab

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.Button
import android.widget.LinearLayout
import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.util.concurrent.TimeUnit
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** The offline games of baobab://jeux, against the games portal stand-in (pack jeu/tictactoe). */
@RunWith(RobolectricTestRunner::class)
class GamesTest {
    /**
     * Created anew for every test in start() and closed in stop() after the activity controller.
     */
    private lateinit var standIns: StandIns
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var a: MainActivity

    @Before
    fun start() {
        standIns = StandIns()
        // The device is online (auto-update and the update check before play run only then).
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The capability set holds only NET_CAPABILITY_INTERNET and is attached to the shadowed
        // active network before the activity is built, so setup() already finds the device online.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("baobab://jeux"))).setup()
        a = controller.get()
        settle()
    }

    @After
    fun stop() {
        controller.close()
        standIns.close()
    }

    /**
     * Runs only the tasks already queued on the main looper and never waits for the background
     * executor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the background executor finish what it holds, then runs what it posted to the UI thread. */
    private fun settle() {
        // The 30-second limit makes a hung background task fail the test with a TimeoutException
        // instead of stalling it.
        a.backgroundExecutor.submit {}.get(30, TimeUnit.SECONDS)
        // Idling has to come after the wait, because it runs the UI-thread posts that the
        // background tasks made only when they finished.
        idle()
    }

    private fun click(game: String, label: String) {
        // A card is the first LinearLayout whose joined text starts with the game name plus a
        // newline. For example "Tic Tac Toe\n3×3…" matches "Tic Tac Toe" but not a shorter prefix
        // such as "Tic Tac".
        val card = (0 until a.hubContent.childCount).map { a.hubContent.getChildAt(it) }
            .first { it is LinearLayout && texts(it).startsWith("$game\n") } as LinearLayout
        // The card's last child is its row of actions. Every child of that row is cast to Button,
        // so any other view placed there throws a ClassCastException.
        val actions = card.getChildAt(card.childCount - 1) as LinearLayout
        (0 until actions.childCount).map { actions.getChildAt(it) as Button }.first { it.text == label }.performClick()
        // Idling is enough only for actions that finish on the UI thread. Actions that hand work
        // to the executor also need settle().
        idle()
    }

    /**
     * mirror("") resolves to the pack folder itself, which the removal test checks.
     */
    private fun mirror(path: String) = File(a.gameCache.mirrorDir(), "jeu/tictactoe/$path")
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun hub() = texts(a.hubContent)
    private fun installed() {
        // The first element of the returned pair is the success flag. Rendering the hub again
        // afterwards shows the cards in their installed state.
        assertTrue(a.gameCache.download("tictactoe").first)
        a.renderGamesHub()
    }
    /**
     * optJSONObject gives null once the pack has no entry in the manifest.
     */
    private fun entry() = a.gameCache.loadManifest().getJSONObject("games").optJSONObject("tictactoe")

    @Test
    fun hubListsGamesWithStatusAndPlaysOnlineWithFreshUrl() {
        // At the start no pack is mirrored: all 16 are listed, none is local, and the card offers
        // online play and the download button.
        assertTrue(hub().contains("0 / 16 packs locaux"))
        assertTrue(hub().contains("Tic Tac Toe\n3×3 ou Mort 7×7 — IA ou en ligne\nÀ télécharger\nJouer en ligne\nHors ligne"))
        click("Tic Tac Toe", "Jouer en ligne")
        // Only the prefix up to the _baobab parameter is compared, because its value is not fixed.
        // The tab URL must then equal the URL the WebView last loaded.
        assertTrue(a.tabs[a.activeTabIndex].url.startsWith("https://games.example/jeu/tictactoe/?_baobab="))
        assertEquals(a.tabs[a.activeTabIndex].url, shadowOf(a.webView).lastLoadedUrl)
    }

    @Test
    fun downloadOnePackMirrorsItAndShowsItLocal() {
        click("Tic Tac Toe", "Hors ligne")
        // showedToast searches every toast shown so far, so the progress toast can still be found
        // after later toasts replace it.
        assertTrue(ShadowToast.showedToast("Téléchargement Tic Tac Toe…"))
        settle()
        assertEquals("Tic Tac Toe à jour hors ligne depuis portal.example", toast())
        assertTrue(hub().contains("1 / 16 packs locaux"))
        assertTrue(hub().contains("Tic Tac Toe\n3×3 ou Mort 7×7 — IA ou en ligne\nLocal · prêt hors ligne\nJouer en ligne\nJouer hors ligne\nMettre à jour\nRetirer"))
        // The page, what it references (style, script) and the seeded i18n file; nothing else exists.
        for (f in listOf("index.html", "style.css", "game.js", "i18n/fr.json")) assertTrue(f, mirror(f).isFile)
        // The count of 4 is the four files checked just above.
        assertEquals(4, entry().getInt("fileCount"))
        // localRoot is stored relative to the mirror directory.
        assertEquals("jeu/tictactoe", entry().getString("localRoot"))
    }

    @Test
    fun downloadAllReportsCounts() {
        (0 until a.hubContent.childCount).map { a.hubContent.getChildAt(it) }
            .first { it is Button && it.text == "Tout télécharger hors ligne" }.performClick()
        // The button reached by the search above sits directly in hubContent rather than in a
        // card, so click() cannot be used for it.
        idle()
        assertTrue(ShadowToast.showedToast("Téléchargement…"))
        settle()
        // Only tictactoe is on the portal; every other pack lacks its index.html.
        assertEquals("Terminé : 1 ok · 15 échec", toast())
        assertTrue(hub().contains("1 / 16 packs locaux"))
    }

    @Test
    fun playOfflineThroughLocalServerAndExitFullscreen() {
        installed()
        click("Tic Tac Toe", "Jouer hors ligne")
        settle()
        // The server listens on loopback at a port chosen at run time, which is read from
        // gameServer.port.
        val url = "http://127.0.0.1:${a.gameServer.port}/jeu/tictactoe/"
        assertEquals(url, a.tabs[a.activeTabIndex].url)
        assertEquals(url, shadowOf(a.webView).lastLoadedUrl)
        // Offline play goes fullscreen: the exit button is shown and the chrome bar is hidden.
        assertTrue(a.fullscreenActive)
        assertEquals(View.VISIBLE, a.btnExitGame.visibility)
        assertEquals(View.GONE, a.chromeBar.visibility)
        // The page is fetched over a real socket, so the server must accept plain HTTP from
        // outside the WebView.
        val c = URL(url).openConnection() as HttpURLConnection
        assertEquals(200, c.responseCode)
        assertEquals("text/html; charset=utf-8", c.contentType)
        val page = c.inputStream.readBytes().decodeToString()
        assertTrue(page.contains("<!-- baobab-offline-bridge -->"))
        // In the served HTML, relative references are rewritten to absolute URLs under the pack's
        // local URL, and the bridge marker comment is added.
        assertTrue(page.contains("href=\"${url}style.css\"") && page.contains("src=\"${url}game.js\""))
        // Another page of the pack links against its own folder too.
        mirror("regles.html").writeText("<link rel=\"stylesheet\" href=\"style.css\">")
        val rules = URL(url + "regles.html").readText()
        assertTrue(rules, rules.contains("href=\"${url}style.css\""))

        a.btnExitGame.performClick()
        idle()
        assertFalse(a.fullscreenActive)
        assertEquals("baobab://jeux", a.tabs[a.activeTabIndex].url)
        assertEquals(View.VISIBLE, a.chromeBar.visibility)
        assertTrue(hub().contains("1 / 16 packs locaux"))
    }

    @Test
    fun outdatedPackIsRefreshedBeforePlay() {
        installed()
        // With a mirrored file deleted, the pack counts as outdated. Play therefore runs an update
        // first, and the local URL loads only after settle().
        mirror("i18n/fr.json").delete()
        click("Tic Tac Toe", "Jouer hors ligne")
        assertTrue(ShadowToast.showedToast("Mise à jour pack Tic Tac Toe…"))
        settle()
        assertTrue(mirror("i18n/fr.json").isFile)
        assertEquals("http://127.0.0.1:${a.gameServer.port}/jeu/tictactoe/", a.tabs[a.activeTabIndex].url)
    }

    @Test
    fun updateRefetchesPack() {
        installed()
        // Removing the stylesheet checks that Mettre à jour fetches missing files again, not only
        // the page.
        mirror("style.css").delete()
        click("Tic Tac Toe", "Mettre à jour")
        assertTrue(ShadowToast.showedToast("Mise à jour Tic Tac Toe…"))
        settle()
        assertEquals("Tic Tac Toe à jour hors ligne depuis portal.example", toast())
        assertTrue(mirror("style.css").isFile)
    }

    @Test
    fun removeDeletesMirrorAndManifestEntry() {
        installed()
        click("Tic Tac Toe", "Retirer")
        settle()
        assertEquals("Pack retiré", toast())
        // Removal deletes the whole pack folder, not just the files listed in the manifest.
        assertFalse(mirror("").exists())
        assertNull(entry())
        assertTrue(hub().contains("0 / 16 packs locaux"))
    }

    @Test
    fun autoUpdateRefreshesChangedPacksAtMostEveryTenMinutes() {
        installed()
        // The fingerprint saved at install is kept here to confirm that the auto-update writes it
        // back.
        val fingerprint = entry().getString("fingerprint")
        // stale() rewrites the manifest on disk with the fingerprint "old", so the installed pack
        // no longer matches the portal.
        fun stale() = File(a.filesDir, "games-cache/manifest.json").writeText(
            a.gameCache.loadManifest().apply { getJSONObject("games").getJSONObject("tictactoe").put("fingerprint", "old") }.toString())
        stale()
        // Setting lastSyncMillis to 0 places the last check far in the past, so the next hub
        // render runs the auto-update.
        a.lastSyncMillis = 0
        a.renderGamesHub()
        settle()
        assertEquals("1 pack(s) jeu mis à jour", toast())
        assertEquals(fingerprint, entry().getString("fingerprint"))
        // Within ten minutes of the last check, showing the hub again checks nothing.
        stale()
        a.renderGamesHub()
        settle()
        // The check just done set lastSyncMillis to now, so this render stays inside the
        // ten-minute window and leaves "old" in place.
        assertEquals("old", entry().getString("fingerprint"))
    }

    /** Sends one raw request to the local game server and returns the whole answer. */
    private fun raw(request: String): String = Socket("127.0.0.1", a.gameServer.port).use { s ->
        s.getOutputStream().write("$request HTTP/1.1\r\nHost: x\r\n\r\n".toByteArray())
        // readBytes reads until end of stream, so this call returns only because the server closes
        // the connection after a single response.
        s.getInputStream().readBytes().decodeToString()
    }

    @Test
    fun localServerServesOnlyFilesUnderItsRoot() {
        installed()
        // The query string is dropped before the path is mapped to a file.
        val css = raw("GET /jeu/tictactoe/style.css?v=1")
        assertTrue(css.startsWith("HTTP/1.1 200 OK\r\n") && css.contains("Content-Type: text/css; charset=utf-8\r\n"))
        assertTrue(css.endsWith(mirror("style.css").readText()))
        // A directory path without a trailing slash still answers 200. The HEAD reply ends after
        // its headers with Connection: close and a blank line, and it carries no zero
        // Content-Length.
        val head = raw("HEAD /jeu/tictactoe")
        assertTrue(head.startsWith("HTTP/1.1 200 OK") && head.endsWith("Connection: close\r\n\r\n"))
        assertFalse(head.contains("Content-Length: 0\r\n"))
        // A path that climbs out of the root with ".." gets 403, a missing file gets 404, and a
        // method other than GET or HEAD gets 405.
        assertTrue(raw("GET /../manifest.json").startsWith("HTTP/1.1 403 Forbidden"))
        assertTrue(raw("GET /jeu/tictactoe/absent.js").startsWith("HTTP/1.1 404 Not Found"))
        assertTrue(raw("POST /jeu/tictactoe/").startsWith("HTTP/1.1 405 Method Not Allowed"))
    }

    /**
     * A minimal main-frame GET request without headers, enough for shouldInterceptRequest.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun assetLoaderServesOfflineRoutesToTheWebView() {
        installed()
        val client = shadowOf(a.webView).webViewClient
        fun load(url: String) = client.shouldInterceptRequest(a.webView, request(url))
        // Under the appassets host, the /offline/ prefix serves the mirrored pack with its links
        // made absolute under /offline/ and the bridge marker added. The !! fails the test if the
        // client declines the request.
        val page = load("https://appassets.androidplatform.net/offline/jeu/tictactoe/")!!
        assertEquals("text/html", page.mimeType)
        val html = page.data.readBytes().decodeToString()
        assertTrue(html.contains("href=\"https://appassets.androidplatform.net/offline/jeu/tictactoe/style.css\""))
        assertTrue(html.contains("<!-- baobab-offline-bridge -->"))
        // A path without /offline/ still resolves the pack's files and reports the matching MIME
        // type.
        assertEquals("text/css", load("https://appassets.androidplatform.net/jeu/tictactoe/style.css")!!.mimeType)
        // Missing files and paths that climb out of the root get a 404 response rather than null.
        // Only requests for other hosts return null, which leaves them to the WebView.
        assertEquals(404, load("https://appassets.androidplatform.net/offline/jeu/tictactoe/absent.js")!!.statusCode)
        assertEquals(404, load("https://appassets.androidplatform.net/jeu/../../manifest.json")!!.statusCode)
        assertNull(load("https://example.org/"))
    }
}
