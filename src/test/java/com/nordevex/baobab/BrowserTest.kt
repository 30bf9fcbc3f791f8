/*
 * Drives MainActivity end to end under Robolectric. Each test builds a fresh activity and acts
 * through its views, dialogs, WebView clients and launch intents. It then checks tab state, saved
 * preferences, toasts and started intents. The private helpers carry every test: start builds and
 * resumes the activity, idle runs whatever the main looper has queued so posted work lands before
 * each assertion, and menu, tap and clickItem act on the latest dialog or on a view found by its
 * text. Many steps read the shadow WebView, whose back/forward list holds only entries a test
 * pushes itself, so navigation tests push them alongside each navigate call.
 */
package com.nordevex.baobab

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.nearby.messaging.NotificationHelper
import app.ui.NearHubScreen
import app.ui.MainMenuAction
import app.ui.UrlInterceptClient
import setup.AppSetup
import java.io.File
import java.net.Socket
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BrowserTest {

    /**
     * One StandIns instance is shared by every test in the class: it is created before the first
     * test runs and closed after the last.
     */
    companion object {
        private var standIns: StandIns? = null
        @BeforeClass @JvmStatic fun up() { standIns = StandIns() }
        @AfterClass @JvmStatic fun down() { standIns?.close() }
    }

    /**
     * Robolectric's main looper is paused, so posted tasks wait until this call runs them; most
     * actions below are followed by it before anything is asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, then the
     * queue is drained. Calling it again in one test builds a second activity that reads back what
     * the first one saved.
     */
    private fun start(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    private val MainActivity.tab get() = tabs[activeTabIndex]
    /**
     * This is the same preference file the activity reads at start, which is why values committed
     * here before start() show up in it.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("baobab_browser", Context.MODE_PRIVATE)
    /**
     * Casts the most recently shown dialog to the AndroidX AlertDialog, so it suits only dialogs
     * built with that class; the inbox panel is checked against the framework class instead.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Each entry's toString is read from the list adapter, so an entry showing a title and a URL
     * arrives as the two parts joined by a newline.
     */
    private fun AlertDialog.items() = (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() }
    private fun AlertDialog.clickItem(i: Int) {
        // The row view comes from the adapter itself, so the dialog's item listener gets the same
        // view, position and id that a real tap would give.
        listView.performItemClick(listView.adapter.getView(i, null, listView), i, i.toLong()); idle()
    }
    private fun AlertDialog.press(which: Int) { getButton(which).performClick(); idle() }
    private fun click(a: MainActivity, id: Int) { a.findViewById<View>(id).performClick(); idle() }
    /**
     * Opens the main menu and picks entry i by position. The positions used across the tests are
     * the ones pinned in mainMenuListsThirteenEntriesThatOpenTheirPages, so reordering the menu
     * shifts every caller.
     */
    private fun menu(a: MainActivity, i: Int) { click(a, R.id.btnMenu); dialog().clickItem(i) }
    /**
     * Depth-first search for a TextView (or a subclass such as CheckBox) whose text starts with
     * the given prefix. Children are walked from last to first, so with two matches the
     * later-added view wins. A subtree without a match throws; runCatching swallows that and the
     * loop moves on to the next child. Only when nothing under root matches does the outermost
     * call throw.
     */
    private fun <T : TextView> find(root: View, text: String): T {
        if (root is TextView && root.text.startsWith(text)) @Suppress("UNCHECKED_CAST") return root as T
        if (root is ViewGroup) for (i in root.childCount - 1 downTo 0) runCatching { return find<T>(root.getChildAt(i), text) }
        throw AssertionError("no view with text $text")
    }
    private fun tap(root: View, text: String) { find<TextView>(root, text).performClick(); idle() }
    /**
     * A minimal main-frame GET with a user gesture and no headers, enough to call the WebView
     * client callbacks directly without a real load.
     */
    private fun req(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
    /**
     * Seeds one bookmark and one history entry as the JSON arrays the activity stores. commit
     * writes synchronously, so a start() that follows sees them.
     */
    private fun saveLists() = prefs().edit()
        .putString("bookmarks", """[{"id":"b1","title":"Favori Un","url":"https://fav.example/"}]""")
        .putString("history", """[{"id":"h1","title":"Visite Une","url":"https://seen.example/"}]""").commit()

    @Test
    fun startReadsSavedStateAndAddressBarOpensTypedSite() {
        saveLists()
        // The three values asserted below come from this committed state, which the activity reads
        // when it starts.
        prefs().edit().putString("searchEngineId", "bing").putBoolean("httpsOnly", false).putBoolean("blockTrackers", false).commit()
        // Turning on the background switch makes AppSetup start NearBackgroundService, which is
        // checked at the end of this block.
        RuntimeEnvironment.getApplication().getSharedPreferences("baobab_near_background", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit()
        // AppSetup keeps its flag for the whole process, and initialize returns at once when the
        // flag is set. Clearing it by reflection lets this test's start run the channel and
        // service steps again, even if an earlier test already ran them.
        AppSetup::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
        val a = start()
        assertEquals("baobab://newtab", a.tab.url)
        assertEquals(listOf("bing", false, false), listOf(a.searchEngineId, a.httpsOnly, a.blockTrackers))
        val home = texts(a.hubContent)
        listOf("QR Baobab", "Favoris", "Favori Un", "Récents", "Visite Une").forEach { assertTrue(it, home.contains(it)) }
        assertEquals("1", a.btnTabs.text.toString())
        // The Socket constructor throws if nothing accepts on that port, so opening and closing
        // one shows that the activity's local game server is listening.
        Socket("127.0.0.1", a.gameServer.port).close() // local game server listens
        val nm = a.getSystemService(NotificationManager::class.java)
        assertNotNull(nm.getNotificationChannel(NotificationHelper.CHANNEL_ID)) // AppSetup.initialize
        // nextStartedService removes and returns the oldest recorded service start, here the one
        // made by AppSetup.
        assertEquals(NearBackgroundService::class.java.name, shadowOf(a).nextStartedService.component!!.className)

        // A bare host typed in the address bar and sent with the Go action ends up as an https
        // URL. It is loaded in the WebView, which then becomes visible.
        a.addressBar.setText("example.org")
        a.addressBar.onEditorAction(EditorInfo.IME_ACTION_GO)
        idle()
        assertEquals("https://example.org", a.tab.url)
        assertEquals("https://example.org", shadowOf(a.webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, a.webView.visibility)
    }

    @Test
    fun navigateResolvesShortcutsSearchHttpsAndSections() {
        val a = start()
        // Each step navigates, drains the queue and returns the active tab's URL, so every
        // assertion reads the result of exactly one input.
        fun go(input: String): String { a.navigate(input, true); idle(); return a.tab.url }
        assertEquals("https://mail.example/compose?to=ami", go("baobab://compose?to=ami"))
        assertEquals("https://taramoney.com", go("baobab://tara"))
        // Text with spaces is not taken as an address: it becomes a search query with the words
        // joined by plus signs.
        assertEquals("https://duckduckgo.com/?q=baobab+du+cameroun", go("baobab du cameroun"))
        // With httpsOnly on, an http address is upgraded to https, while the loopback address with
        // a port on the next line keeps http.
        assertEquals("https://site.example/a", go("http://site.example/a"))
        assertEquals("http://127.0.0.1:9/x", go("http://127.0.0.1:9/x"))
        a.httpsOnly = false
        assertEquals("http://site.example/b", go("http://site.example/b"))
        assertEquals("baobab://newtab", go("baobab://inconnu"))
        // Section pages: one tab per section, brought forward on the next visit.
        go("web.example")
        assertEquals("baobab://settings", go("baobab://preferences"))
        val settingsTab = a.activeTabIndex
        assertEquals(2, a.tabs.size)
        a.activeTabIndex = 0
        // From tab 0, the store address also resolves to the settings page. Instead of opening a
        // third tab, the existing settings tab is made active again and the address bar shows its
        // URL.
        assertEquals("baobab://settings", go("baobab://store"))
        assertEquals(settingsTab, a.activeTabIndex)
        assertEquals(2, a.tabs.size)
        assertEquals("baobab://settings", a.addressBar.text.toString())
    }

    @Test
    fun webPagesUpdateTabAndAddressBarAndFillHistory() {
        val a = start()
        // Makes later loadUrl calls on the shadow WebView fire the client's page-start and
        // page-finish callbacks, so the title, progress bar and history update as they would after
        // a real load.
        shadowOf(a.webView).performSuccessfulPageLoadClientCallbacks()
        a.navigate("news.example", true)
        idle()
        assertEquals("news.example", a.tab.title)
        assertEquals("https://news.example", a.addressBar.text.toString())
        assertEquals(View.GONE, a.progress.visibility)
        assertEquals("https://news.example", a.history[0].url)
        assertEquals("https://news.example", org.json.JSONArray(prefs().getString("history", "[]")).getJSONObject(0).getString("url"))
        // Back stays disabled because the shadow's history is still empty. It turns on only after
        // two entries are pushed and another navigation refreshes the buttons.
        assertFalse(a.findViewById<View>(R.id.btnBack).isEnabled)
        shadowOf(a.webView).pushEntryToHistory("https://news.example"); shadowOf(a.webView).pushEntryToHistory("https://news.example/2")
        a.navigate("news.example/2", true); idle()
        assertTrue(a.findViewById<View>(R.id.btnBack).isEnabled)
        // Private tab: pages are not recorded.
        click(a, R.id.btnTabs)
        dialog().press(DialogInterface.BUTTON_NEUTRAL)
        a.navigate("secret.example", true)
        idle()
        assertEquals("https://secret.example", a.tab.url)
        assertTrue(a.history.none { it.url.contains("secret") })
    }

    @Test
    fun webClientBlocksTrackersServesAssetsAndRoutesLinks() {
        val a = start()
        val client = shadowOf(a.webView).webViewClient
        // A blocked tracker request gets a response with an empty body, so the first read returns
        // -1. With blocking off, the client returns null and the WebView loads the request itself.
        val tracker = client.shouldInterceptRequest(a.webView, req("https://sub.google-analytics.com/collect"))
        assertEquals(-1, tracker!!.data.read())
        a.blockTrackers = false
        assertNull(client.shouldInterceptRequest(a.webView, req("https://sub.google-analytics.com/collect")))
        // A file written under gameCache.mirrorDir() is served to the WebView under the asset
        // loader's offline path, with demo/app.js mapping to the same relative path.
        File(a.gameCache.mirrorDir(), "demo").mkdirs()
        File(a.gameCache.mirrorDir(), "demo/app.js").writeText("var x = 1;")
        val asset = client.shouldInterceptRequest(a.webView, req("https://appassets.androidplatform.net/offline/demo/app.js"))
        assertEquals("var x = 1;", asset!!.data.reader().readText())

        // Returning true means the client handled the link itself. A baobab address is routed to
        // the app's page, a mailto link goes out as an activity intent, and a plain https link
        // returns false so the WebView follows it.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, req("baobab://settings")))
        idle()
        assertEquals("baobab://settings", a.tab.url)
        assertTrue(client.shouldOverrideUrlLoading(a.webView, req("mailto:ami@mail.example")))
        assertEquals("mailto:ami@mail.example", shadowOf(a).nextStartedActivity.dataString)
        assertFalse(client.shouldOverrideUrlLoading(a.webView, req("https://ok.example/")))

        // A failed load aimed at the local game server's own port ends in a toast whose text
        // starts with the local game error prefix.
        client.onReceivedError(a.webView, req("http://127.0.0.1:${a.gameServer.port}/jeu/x/"), object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net"
        })
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur jeu local"))

        // Pop-ups: the new window's links open in the current tab.
        val transport = a.webView.WebViewTransport()
        val chrome = shadowOf(a.webView).webChromeClient
        assertTrue(chrome.onCreateWindow(a.webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 1, transport)))
        val popup = transport.webView
        assertTrue(shadowOf(popup).webViewClient is UrlInterceptClient)
        shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, req("https://popup.example/"))
        idle()
        assertEquals("https://popup.example/", a.tab.url)
        // The chrome client's progress and title callbacks feed the progress bar and the active
        // tab's title directly.
        chrome.onProgressChanged(a.webView, 40)
        assertEquals(View.VISIBLE, a.progress.visibility)
        chrome.onReceivedTitle(a.webView, "Fenêtre")
        assertEquals("Fenêtre", a.tab.title)
    }

    @Test
    fun toolbarBackForwardReloadAndTabsDialog() {
        val a = start()
        val web = shadowOf(a.webView)
        // The shadow's back/forward list holds only pushed entries, so each navigate is paired
        // with pushEntryToHistory to give back and forward something to move through.
        a.navigate("a.example", true); web.pushEntryToHistory("https://a.example")
        a.navigate("b.example", true); web.pushEntryToHistory("https://b.example")
        idle()
        click(a, R.id.btnBack)
        assertEquals("https://a.example", a.webView.url)
        click(a, R.id.btnForward)
        assertEquals("https://b.example", a.webView.url)
        click(a, R.id.btnReload)
        assertEquals(1, web.reloadInvocations)

        click(a, R.id.btnTabs)
        // With one tab, the dialog has a single entry that ends in a newline followed by the tab's
        // URL.
        assertTrue(dialog().items().single().endsWith("\nhttps://b.example"))
        // Positive adds a tab: there are now two tabs, and the new one at index 1 shows the home
        // hub.
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(2, 1), listOf(a.tabs.size, a.activeTabIndex))
        assertTrue(texts(a.hubContent).contains("QR Baobab"))
        click(a, R.id.btnTabs)
        // Neutral opens a private tab: there are now three tabs, the banner is visible and the
        // tabs button reads 3.
        dialog().press(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(a.tab.isPrivate)
        assertEquals(View.VISIBLE, a.privateBanner.visibility)
        assertEquals("3", a.btnTabs.text.toString())
        click(a, R.id.btnTabs)
        // Picking entry 0 returns to the first tab, which holds a web page, so the WebView is
        // shown again.
        dialog().clickItem(0)
        assertEquals(0, a.activeTabIndex)
        assertEquals(View.VISIBLE, a.webView.visibility)
        click(a, R.id.btnTabs)
        // Negative closes the active tab: the count drops from three to two, and the tab that
        // becomes active shows the new tab page.
        dialog().press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("2", a.btnTabs.text.toString())
        assertEquals("baobab://newtab", a.tab.url)
        // Reload on a native page redraws the home page.
        a.navigate("baobab://settings", true); idle()
        click(a, R.id.btnReload)
        assertTrue(texts(a.hubContent).contains("Écosystème"))
    }

    @Test
    fun mainMenuListsThirteenEntriesThatOpenTheirPages() {
        val a = start()
        click(a, R.id.btnMenu)
        // There are thirteen entries, indexed 0 to 12, and the picks below pin each index to its
        // page. 0 is the new tab, 1 the portal home, 2 the inbox panel, 3 the mailbox, 4
        // campaigns, 5 Near, 6 games, 7 find in page, 10 a private tab, 11 clear data and 12
        // settings. Entries 8 and 9 are the library and bookmark toggle used by other tests.
        assertEquals(13, dialog().items().size)
        assertEquals("Rechercher dans la page", dialog().items()[7])
        dialog().clickItem(12)
        assertEquals("baobab://settings", a.tab.url)
        menu(a, 4)
        assertEquals("https://portal.example/campaigns", a.tab.url)
        menu(a, 3)
        assertEquals("https://portal.example/mailbox", a.tab.url)
        menu(a, 1)
        assertEquals("https://portal.example", a.tab.url)
        menu(a, 6)
        assertEquals("baobab://jeux", a.tab.url)
        assertTrue(texts(a.hubContent).contains("Jeux ACME"))
        menu(a, 5)
        assertEquals("baobab://near", a.tab.url)
        menu(a, 2)
        // The inbox panel is a framework AlertDialog rather than the AndroidX one, so it is
        // checked by type here instead of through dialog().
        assertTrue(ShadowDialog.getLatestDialog() is android.app.AlertDialog) // inbox panel
        menu(a, 10)
        assertTrue(a.tab.isPrivate)
        menu(a, 0)
        assertEquals("baobab://newtab", a.tab.url)
        menu(a, 11)
        assertTrue(texts(dialog().window!!.decorView).contains("Total sélectionné"))
    }

    @Test
    fun findInPageBarSearchesAndCloses() {
        val a = start()
        // The new tab page has nothing to search, so the find bar stays hidden and a toast is
        // shown. After a web page loads, the same entry shows the bar.
        menu(a, 7)
        assertEquals(View.GONE, a.findBar.visibility)
        assertEquals("Recherche indisponible sur cette page", ShadowToast.getTextOfLatestToast())
        a.navigate("read.example", true); idle()
        menu(a, 7)
        assertEquals(View.VISIBLE, a.findBar.visibility)
        a.findInput.setText("baobab")
        // The IME search action and the OK button both store the query; closing the bar hides it
        // and resets the query to an empty string.
        a.findInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("baobab", a.searchQuery)
        click(a, R.id.btnFindOk)
        assertEquals("baobab", a.searchQuery)
        click(a, R.id.btnFindClose)
        assertEquals(View.GONE, a.findBar.visibility)
        assertEquals("", a.searchQuery)
    }

    @Test
    fun homeCardsBookmarksAndHistoryOpenTheirUrls() {
        saveLists()
        val a = start()
        tap(a.hubContent, "Favori Un")
        assertEquals("https://fav.example/", a.tab.url)
        // Navigating with an empty input returns the tab to the home hub, so each card tap starts
        // from the same page.
        a.navigate("", true); idle()
        tap(a.hubContent, "Visite Une")
        assertEquals("https://seen.example/", a.tab.url)
        a.navigate("", true); idle()
        tap(a.hubContent, "Tara Money")
        assertEquals("https://taramoney.com", a.tab.url)
        a.navigate("", true); idle()
        tap(a.hubContent, "Musique")
        assertEquals("baobab://music", a.tab.url)
        a.navigate("", true); idle()
        tap(a.hubContent, "Afro.Email") // the mail cards open the inbox panel
        assertTrue(ShadowDialog.getLatestDialog() is android.app.AlertDialog)
        // In a private tab the home page still lists bookmarks but leaves out history.
        menu(a, 10)
        val home = texts(a.hubContent)
        assertTrue(home.contains("Favori Un"))
        assertFalse(home.contains("Visite Une"))
    }

    @Test
    fun bookmarkToggleIsSavedAndReadBackAfterRestart() {
        val a = start()
        // Without a web page open, the bookmark entry only shows a toast. After a load, it adds
        // the page with its host as the title.
        menu(a, 9)
        assertEquals("Ouvrez une page web pour favoriser", ShadowToast.getTextOfLatestToast())
        shadowOf(a.webView).performSuccessfulPageLoadClientCallbacks()
        a.navigate("keep.example", true); idle()
        menu(a, 9)
        assertEquals("Favori ajouté", ShadowToast.getTextOfLatestToast())
        // A second activity reads the bookmark back from preferences, and toggling it there
        // removes it, so a third start finds the list empty.
        val b = start()
        assertEquals(listOf("https://keep.example"), b.bookmarks.map { it.url })
        assertEquals("keep.example", b.bookmarks[0].title)
        b.navigate("keep.example", true); idle()
        menu(b, 9)
        assertEquals("Favori retiré", ShadowToast.getTextOfLatestToast())
        assertTrue(start().bookmarks.isEmpty())
    }

    @Test
    fun libraryDialogOpensItemsAndClearsHistory() {
        saveLists()
        val a = start()
        // The chrome bar is hidden first so that the test can see the library address make it
        // visible again.
        a.chromeBar.visibility = View.GONE // as in a Near chat
        a.navigate("baobab://library", true); idle()
        assertEquals(View.VISIBLE, a.chromeBar.visibility)
        // The library dialog puts section headers around the items, so position 3 is the history
        // entry and position 1 is the bookmark.
        assertEquals(listOf("— Favoris —", "Favori Un\nhttps://fav.example/", "— Historique —", "Visite Une\nhttps://seen.example/"), dialog().items())
        dialog().clickItem(3)
        assertEquals("https://seen.example/", a.tab.url)
        menu(a, 8)
        dialog().clickItem(1)
        assertEquals("https://fav.example/", a.tab.url)
        menu(a, 8)
        // The neutral button clears history in memory and stores an empty JSON array.
        dialog().press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals("Historique effacé", ShadowToast.getTextOfLatestToast())
        assertTrue(a.history.isEmpty())
        assertEquals("[]", prefs().getString("history", null))
    }

    @Test
    fun settingsAreSavedAndLinksOpen() {
        val a = start()
        a.navigate("baobab://settings", true); idle()
        val page = texts(a.hubContent)
        assertTrue(page.contains("Moteur"))
        assertTrue(page.contains("Version mobile 1.1 · ACME"))
        // Tapping the engine choice and the two switches sets the engine and turns both booleans
        // off. A fresh activity reads the same three values back and uses the chosen engine for a
        // plain word.
        tap(a.hubContent, "Google")
        tap(a.hubContent, "HTTPS uniquement")
        tap(a.hubContent, "Bloquer les trackers")
        assertEquals(listOf("google", false, false), listOf(a.searchEngineId, a.httpsOnly, a.blockTrackers))
        val b = start()
        assertEquals(listOf("google", false, false), listOf(b.searchEngineId, b.httpsOnly, b.blockTrackers))
        assertEquals("https://www.google.com/search?q=mot", b.run { navigate("mot", true); tab.url })

        // Each link opens an external activity whose URL starts with the shared update site
        // followed by that link's page path; the first link's path is empty.
        for ((link, page) in listOf("Télécharger le desktop" to "", "Confidentialité" to "privacy", "Suppression de compte" to "delete-account")) {
            tap(a.hubContent, link)
            assertTrue(link, shadowOf(a).nextStartedActivity.dataString!!.startsWith("https://updates.studio.example/$page"))
        }
        // The clear-data row opens the same dialog as the menu entry, recognised here by its
        // Cookies option; the last card leads to the games page.
        tap(a.hubContent, "Effacer les données")
        assertTrue(texts(dialog().window!!.decorView).contains("Cookies"))
        tap(a.hubContent, "Acme Games")
        assertEquals("baobab://jeux", a.tab.url)
    }

    @Test
    fun clearDataDialogTotalsCheckedTypesAndClearsThem() {
        saveLists()
        val a = start()
        menu(a, 11)
        val d = dialog()
        val root = d.window!!.decorView
        // The dialog opens with all four types checked. Unchecking three leaves history alone, so
        // the total equals formatBytes of historySize() with the singular label.
        assertTrue(texts(root).contains("(4 types)"))
        find<CheckBox>(root, "Cookies").performClick()
        find<CheckBox>(root, "Images et fichiers").performClick()
        find<CheckBox>(root, "Données des sites").performClick()
        assertTrue(texts(root).contains("Total sélectionné : ${MainActivity.formatBytes(a.historySize())} (1 type)"))
        // Confirming clears history in memory and in the WebView but not the cache, since images
        // and files were unchecked, and the home hub no longer lists the seeded visit.
        d.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Supprimé ≈ "))
        assertTrue(a.history.isEmpty())
        assertTrue(shadowOf(a.webView).wasClearHistoryCalled())
        assertFalse(shadowOf(a.webView).wasClearCacheCalled())
        assertFalse(texts(a.hubContent).contains("Visite Une"))
        menu(a, 11)
        // Reopened, the dialog again starts with all four types checked, so clicking each one
        // leaves none selected and confirming only shows a toast.
        for (label in listOf("Historique", "Cookies", "Images", "Données")) find<CheckBox>(dialog().window!!.decorView, label).performClick()
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Aucun type sélectionné", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun systemBackFollowsTheDocumentedOrder() {
        val a = start()
        val web = shadowOf(a.webView)
        a.navigate("one.example", true); web.pushEntryToHistory("https://one.example")
        a.navigate("two.example", true); web.pushEntryToHistory("https://two.example")
        idle()
        // Two web pages are in history when the settings hub is shown over the second one.
        a.navigate("baobab://settings", true); idle()
        a.onBackPressed() // the hub over a page goes back to that page
        assertEquals("https://two.example", a.tab.url)
        assertEquals(View.VISIBLE, a.webView.visibility)
        a.onBackPressed() // then web history
        assertEquals("https://one.example", a.webView.url)
        a.onBackPressed() // no history left: the new tab page
        assertEquals("baobab://newtab", a.tab.url)
    }

    @Test
    fun launchIntentsNavigateOnceAndOpenNearChat() {
        // Starting with a view intent for a baobab address opens that page at once.
        val settings = start(Intent(Intent.ACTION_VIEW, Uri.parse("baobab://settings")))
        assertTrue(texts(settings.hubContent).contains("HTTPS uniquement"))
        // Comparing the toast count before and after shows the offline game address is handled
        // once; its pack is incomplete here, so the open ends in that toast.
        val before = ShadowToast.shownToastCount()
        start(Intent(Intent.ACTION_VIEW, Uri.parse("https://appassets.androidplatform.net/offline/jeu/sudoku/")))
        assertEquals("Pack incomplet — retéléchargez Sudoku", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount() - before) // the local game is opened once
        // Extras naming a peer open the Near page and set NearHubScreen's current chat key and
        // peer name.
        val near = start(Intent().putExtra("baobab_near_open_peer_id", "peer-7").putExtra("baobab_near_open_peer_name", "Ami"))
        assertEquals("baobab://near", near.tab.url)
        assertEquals("peer-7", NearHubScreen.currentChatKey)
        assertEquals("Ami", NearHubScreen.currentPeerName)
        // NearHubScreen keeps these values in static state, so the key is reset for the tests that
        // follow.
        NearHubScreen.currentChatKey = null
    }

    @Test
    fun pictureInPictureForPlayingVideoHidesAndRestoresChrome() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = c.get()
        a.navigate("video.example", true); idle()
        // Leaving the activity makes it evaluate a script in the WebView. Answering with the
        // JSON-encoded string 1 sends it into picture-in-picture, where the chrome bar stays
        // hidden until the mode ends.
        c.userLeaving()
        shadowOf(a.webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"1\"")
        assertTrue(a.isInPictureInPictureMode)
        a.onPictureInPictureModeChanged(true, Configuration())
        assertEquals(View.GONE, a.chromeBar.visibility)
        a.onPictureInPictureModeChanged(false, Configuration())
        assertEquals(View.VISIBLE, a.chromeBar.visibility)
    }

    @Test
    fun resultLaunchersAndInsetsReachTheirHandlers() {
        val a = start()
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), androidx.core.graphics.Insets.of(1, 2, 3, 4)).build()
        // System bar insets of 1, 2, 3 and 4 are applied to the root layout as left, top, right
        // and bottom padding.
        ViewCompat.dispatchApplyWindowInsets(a.rootLayout, insets)
        assertEquals(listOf(1, 2, 3, 4), a.rootLayout.run { listOf(paddingLeft, paddingTop, paddingRight, paddingBottom) })
        // Microphone: a granted permission runs the parked action (kind 6).
        var ran = false
        // Because the permission is granted beforehand, the launcher's result runs the parked
        // pendingAction.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        a.pendingAction = { ran = true }
        a.requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        idle()
        assertTrue(ran)
        // Folder, avatar, chat file and QR logo pickers take the inputs MainMenuAction gives them.
        while (shadowOf(a).nextStartedActivityForResult != null) Unit // the notification permission request
        // The four MainMenuAction kinds each start one activity for a result. Draining the queue
        // again collects their actions, which must include both a folder-tree picker and a
        // document picker.
        for (k in listOf(5, 8, 10, 16)) MainMenuAction(a, k).runAction()
        val actions = generateSequence { shadowOf(a).nextStartedActivityForResult?.intent?.action }.toList()
        assertEquals(4, actions.size)
        assertTrue(actions.toString(), actions.containsAll(listOf(Intent.ACTION_OPEN_DOCUMENT_TREE, Intent.ACTION_OPEN_DOCUMENT)))
    }
}
