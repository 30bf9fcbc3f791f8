/*
 * Runs a single-activity browser that shows either a WebView for web pages or a scrollable hub,
 * rebuilt in code, for the internal sections: home, games, music, QR, Near chat and settings.
 * Typed input and intents go through navigate, which resolves a final URL, picks or creates a Tab
 * and calls renderPage; renderPage then decides which views are visible and which screen builder
 * refills hubContent. State is shared through public fields such as tabs, activeTabIndex, the
 * fullscreen flag, the Near peers and the stores, and the listener and task classes read and write
 * them through this activity. onCreate must run first: it creates the stores, binds the lateinit
 * views, starts a loopback HTTP server for offline game packs and restores settings, bookmarks and
 * history from shared preferences. Background jobs run on one single-thread executor or on ad-hoc
 * threads, and onDestroy stops the Near radios, the executor and the server socket.
 */
package com.nordevex.baobab

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.text.InputType
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.webkit.WebViewAssetLoader

import app.ui.MailApi
import app.ui.MediaPickCallback
import app.ui.AppCatalog
import app.ui.MultiClickListener
import app.ui.BaobabWebViewClient
import app.ui.BleMeshManager
import app.ui.Bookmark
import app.ui.CardViewFactory
import app.ui.DialogClickHandler
import app.ui.ChromeClient
import app.ui.ClearType
import app.ui.ClearTypeCheckListener
import app.ui.EnterKeyListener
import app.ui.CowryGame
import app.ui.GameActionRunnable
import app.ui.GameCatalog
import app.ui.GameDownloader
import app.ui.GameLaunchAction
import app.ui.HistoryEntry
import app.ui.ActivityHost as HubUi
import app.ui.InboxRefreshTask
import app.ui.MailItem
import app.ui.InboxManager
import app.ui.AccountState
import app.ui.MailTask
import app.ui.LocalHttpServer
import app.ui.LogoSizeListener
import app.ui.MainActivityTask
import app.ui.MainMenuAction
import app.ui.MainMenuClickListener
import app.ui.MeshEventListener
import app.ui.MenuClickListener
import app.ui.NearbyManager
import app.ui.PlaybackAction
import app.ui.MusicLibrary
import app.ui.MusicPlaylist
import app.ui.MusicCardLambda
import app.ui.MusicTrack
import app.ui.NearHubScreen
import app.ui.NearStatusCallback
import app.ui.NearStore
import app.ui.AssetWebResolver
import app.ui.NearPeer
import app.ui.ScreenBuilder
import app.ui.QrColorSetter
import app.ui.QrItemAction
import app.ui.QrSaveAction
import app.ui.QrScanRunnable
import app.ui.ResetLambda as QrScreenAction
import app.ui.QrShareAction
import app.ui.ChatRepository as QrStore
import app.ui.RadioStations
import app.ui.ScreenCallbacks
import app.ui.ScriptResultCallback
import app.ui.SearchEngineListener
import app.ui.SettingToggleListener
import app.ui.SyncClickListener
import app.ui.Tab
import app.ui.TransferStartAction as TaraPayAction
import app.ui.ThemePresets
import app.ui.TrackNameComparator

import render.QrRenderer
import setup.AppSetup

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import app.ui.ChatItem
import app.ui.OfflineGameStatus
import app.ui.Preset
import app.ui.QrStyle
import app.ui.RadioStation
import app.ui.TaraChannelLinks
import app.ui.TaraPaySession
import app.ui.TaraReceipt
import app.nearby.NearMessaging
import androidx.activity.DispatchRunnable
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    companion object {

        /** Read (and ignored) by the Java screens: no intent flags. */
        const val EMPTY_FLAGS = 0

        /** Read (and ignored) by ScreenCallbacks: default launch action. */
        const val LAUNCH_ACTION = 0

        /**
         * Sums file lengths recursively: a null or missing path gives 0, a plain file gives its
         * length and a directory gives the sum of its children. A directory whose listing fails
         * (listFiles returns null) counts as 0 rather than throwing.
         */
        @JvmStatic
        fun directorySize(file: File?): Long {

            var total = 0L

            if (file == null || !file.exists()) {
                return 0
            }

            if (file.isFile) {
                return file.length()
            }

            val children = file.listFiles() ?: return 0

            for (child in children) {

                total += directorySize(child)

            }

            return total
        }

        /**
         * Formats a byte count in French units with the comma decimal of Locale.FRANCE. Below 1024
         * it prints the integer with 'o', below 1024×1024 it prints one decimal in 'Ko', and
         * otherwise one decimal in 'Mo', with no larger unit. Example: 1536 gives 1536/1024 = 1.5,
         * shown as '1,5 Ko'; 3 GiB shows as '3072,0 Mo'.
         */
        @JvmStatic
        fun formatBytes(bytes: Long): String {

            // A negative count is shown as '0 o' instead of a negative size.
            val value = if (bytes < 0) {

                0L
            } else {

                bytes


            }

            return when {

                value < 1024L -> "$value o"

                value < 1024L * 1024L -> String.format(

                    Locale.FRANCE,
                    "%.1f Ko",
                    value / 1024.0

                )

                else -> String.format(

                    Locale.FRANCE,
                    "%.1f Mo",
                    value / (1024.0 * 1024.0)

                )

            }
        }

        /**
         * True for http and https addresses and for anything GameCatalog treats as a local game
         * URL; null or blank input is false. updateNavButtons and onBackPressed use it to tell
         * whether the WebView still holds a page worth returning to.
         */
        @JvmStatic
        fun isWebUrl(url: String?): Boolean {

            if (url.isNullOrBlank()) {

                return false
            }

            return (

                    url.startsWith(

                        "http://"
                    ) ||

                            url.startsWith(

                                "https://"
                            ) ||

                            GameCatalog.isLocalUrl(

                                url
                            )

                    )
        }

        /**
         * Points the active tab at the game on the loopback server and shows it fullscreen. The
         * slug has its slashes trimmed and one trailing slash added back, so a slug of '/ludo/'
         * ends the URL with 'ludo/' after the port. It writes the tab URL and loads the WebView
         * itself rather than calling renderPage, which for a local URL would route back into
         * openOfflineGame.
         */
        @JvmStatic
        fun startGame(

            activity: MainActivity,
            game: CowryGame

        ) {

            val url = (

                    "http://127.0.0.1:" +
                            activity.gameServer.port +
                            "/" +
                            GameCatalog.pathSlug(

                                game
                            ).trim(

                                '/'
                            ) +
                            "/"

                    )

            activity.tabs[activity.activeTabIndex].url = url

            activity.tabs[activity.activeTabIndex].title = game.name

            activity.hubScroll.visibility = View.GONE

            activity.webView.visibility = View.VISIBLE

            activity.applyFullscreen(

                true
            )

            activity.webView.loadUrl(

                url
            )
        }

        /**
         * Builds a small 12 sp button that calls onClick on each tap. onClick is a raw Function0,
         * so action classes such as GameLaunchAction can be passed directly, and whatever they
         * return is ignored.
         */
        @JvmStatic
        fun makeButton(

            activity: MainActivity,
            label: String,
            onClick: Function0<*>

        ): Button {

            val button = Button(

                activity
            )

            button.text = label

            button.textSize = 12f

            button.setOnClickListener {

                onClick()
            }

            return button
        }

        /**
         * Adds a bold green section header. The top padding is 14 dp converted with the display
         * density (42 px at density 3.0), while the bottom padding stays at 4 raw pixels.
         */
        @JvmStatic
        fun addSectionHeader(

            container: LinearLayout,
            activity: MainActivity,
            title: String

        ) {

            val header = activity.makeText(

                title,
                13f,
                true,
                "#2F6B4F"

            )

            header.setPadding(

                0,

                (

                        14 *

                                header.resources.displayMetrics.density

                        ).toInt(),

                0,

                4

            )

            container.addView(

                header
            )
        }

        /**
         * Rewrites the clear-data summary line. The byte total sums sizes only for types whose
         * flag is true, with a missing size counting as 0; the count is the number of true flags.
         * Example: HISTORY at 2048 and CACHE at 1 048 576 checked gives 1 050 624 bytes, shown as
         * '1,0 Mo' and '(2 types)'. The plural 's' appears only when the count is above one.
         */
        @JvmStatic
        fun updateClearTotal(

            selected: Map<
                    ClearType,
                    Boolean
                    >,

            total: TextView,

            activity: MainActivity,

            sizes: Map<
                    ClearType,
                    Long
                    >

        ) {

            val totalBytes = ClearType.entries.filter {

                selected[it] == true

            }.sumOf {

                sizes[it] ?: 0L

            }

            val count = selected.values.count {

                it

            }

            total.text = (

                    "Total sélectionné : " +

                            formatBytes(

                                totalBytes
                            ) +

                            " (" +

                            count +

                            " type" +

                            (if (count > 1) "s" else "") +

                            ")"

                    )
        }

        /**
         * Reduces an internal URL to the key of the section it belongs to, or returns null for
         * anything else, including the new-tab page and the library. Both game aliases map to one
         * key, so navigate treats them as the same section when it looks for a tab to reuse.
         */
        @JvmStatic
        fun matchSection(url: String): String? {

            return when {

                url.startsWith(

                    "baobab://music"

                ) -> "baobab://music"

                url.startsWith(

                    "baobab://qr"

                ) -> "baobab://qr"

                url.startsWith(

                    "baobab://jeux"

                ) || url.startsWith(

                    "baobab://games"

                ) -> "baobab://jeux"

                url.startsWith(

                    "baobab://near"

                ) -> "baobab://near"

                url.startsWith(

                    "baobab://settings"

                ) -> "baobab://settings"

                else -> null

            }
        }

        /**
         * Rebuilds peerList and peerNames from both Near transports. When Near is off, both are
         * emptied so stale peers are never shown.
         */
        @JvmStatic
        fun refreshPeerNames(activity: MainActivity) {

            if (!activity.nearEnabled) {

                activity.peerList = emptyList()

                activity.peerNames = ""

                return
            }

            // Peers are merged by userId in a linked map. A BLE entry replaces a discovery entry
            // with the same id but keeps that entry's original position, so a peer seen on both
            // transports appears once.
            val byId = linkedMapOf<String, NearPeer>()

            activity.nearDiscovery?.peers()?.forEach {

                byId[it.userId] = it
            }

            activity.nearBle?.peers()?.forEach {

                byId[it.userId] = it
            }

            // Sort order is favourites first, then connected peers, then display name ignoring
            // case. The negations are there because false sorts before true.
            activity.peerList = byId.values
                .sortedWith(

                    compareBy<NearPeer> {

                        !activity.nearStore.isFavorite(it.userId)
                    }.thenBy {

                        !it.connected
                    }.thenBy {

                        it.displayName.lowercase(Locale.ROOT)
                    }

                )

            // peerNames is the ordered userIds joined by '|', for example 'a|b' for two peers, and
            // empty when there are none.
            activity.peerNames = (

                    activity.peerList.joinToString(

                        separator = "|",

                        transform = { it.userId }

                    )

                    )
        }

        /**
         * Runs the first-open Near action at most once per activity. It does nothing when Near is
         * off and no chat is open. Otherwise it schedules MainActivityTask kind 0 after 350 ms,
         * but only while the active tab is on the Near section and nearAutoOpened is still false.
         */
        @JvmStatic
        fun maybeAutoOpenNear(activity: MainActivity) {
            val tab = activity.tabs.getOrNull(activity.activeTabIndex)
            val onNear = tab?.url?.startsWith("baobab://near") == true
            if (!activity.nearEnabled && NearHubScreen.currentChatKey == null) {
                return
            }
            if (onNear && !activity.nearAutoOpened) {
                activity.nearAutoOpened = true
                activity.mainHandler.postDelayed(MainActivityTask(activity, 0), 350L)
            }
        }
    }

    /**
     * Starts with one default Tab, and activeTabIndex indexes into this list. Much of the code
     * reads tabs[activeTabIndex] without a bounds check, so the list must never be left empty and
     * the index must stay in range.
     */
    @JvmField
    val tabs = arrayListOf(Tab())
    /**
     * Saved as a JSON array by saveBookmarks and reloaded in onCreate; renderHome shows the first
     * six entries.
     */
    @JvmField
    val bookmarks = ArrayList<Bookmark>()
    /**
     * Saved by saveHistory and reloaded in onCreate. renderHome lists the first eight entries
     * (never in a private tab), and showLibraryDialog lists the first forty.
     */
    @JvmField
    val history = ArrayList<HistoryEntry>()
    /**
     * The last query sent to the WebView's find. findInPage compares the new input against it to
     * choose between starting a new search and jumping to the next match.
     */
    var searchQuery = ""

    /**
     * Entering picture-in-picture removes all chrome and the root padding so only the page
     * remains, and records whether the chrome bar was visible. Leaving restores the bar only if it
     * had been visible and no fullscreen game is active, then re-requests insets so the insets
     * listener sets the padding again.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration,
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            chromeWasVisible = chromeBar.visibility == View.VISIBLE
            chromeBar.visibility = View.GONE
            findBar.visibility = View.GONE
            privateBanner.visibility = View.GONE
            progress.visibility = View.GONE
            btnExitGame.visibility = View.GONE
            rootLayout.setPadding(0, 0, 0, 0)
        } else {
            if (chromeWasVisible && !fullscreenActive) {
                chromeBar.visibility = View.VISIBLE
                chromeWasVisible = false
            }
            ViewCompat.requestApplyInsets(rootLayout)
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    /**
     * These views are bound in onCreate after setContentView; any method that touches them before
     * that point fails with an uninitialized-property error.
     */
    lateinit var webView: WebView
    lateinit var hubScroll: ScrollView
    lateinit var hubContent: LinearLayout
    lateinit var nearChatHost: LinearLayout
    lateinit var addressBar: EditText
    lateinit var progress: ProgressBar
    lateinit var btnTabs: TextView
    lateinit var privateBanner: TextView
    lateinit var chromeBar: View
    lateinit var rootLayout: View
    lateinit var findBar: View
    lateinit var findInput: EditText
    lateinit var btnExitGame: ImageButton
    /**
     * Set only by applyFullscreen. While it is true, the chrome, find bar and private banner stay
     * hidden, and Back leaves the game before doing anything else.
     */
    @JvmField
    var fullscreenActive = false
    /**
     * Chrome-bar visibility saved on entering picture-in-picture; it is cleared once the bar has
     * been restored.
     */
    var chromeWasVisible = false

    @JvmField
    var activeTabIndex = 0

    /**
     * A key into AppCatalog.searchEngines, saved by saveSettings. navigate falls back to the first
     * engine when the key is unknown.
     */
    @JvmField
    var searchEngineId = "duckduckgo"
    @JvmField
    var httpsOnly = true
    /**
     * Saved and restored with the other settings; the settings screen checkbox shows and toggles
     * it.
     */
    @JvmField
    var blockTrackers = true

    /**
     * The downloader's mirror directory is also the root served by gameServer and the asset
     * loader. All three are created in onCreate.
     */
    lateinit var gameCache: GameDownloader
    lateinit var assetLoader: WebViewAssetLoader
    /**
     * Its port is only meaningful once onCreate has bound the loopback socket; startGame and
     * renderPage read it to build and recognise game URLs.
     */
    lateinit var gameServer: LocalHttpServer
    /**
     * Time of the last catalog check started from renderGamesHub. It starts at 0 and is not saved,
     * so the first online render of each activity instance triggers a check.
     */
    var lastSyncMillis = 0L

    /**
     * The three stores are created at the start of onCreate, before AppSetup.initialize and before
     * any screen renders.
     */
    lateinit var nearStore: NearStore
    lateinit var qrStore: QrStore
    lateinit var musicStore: MusicLibrary

    /**
     * Created lazily by startNear and kept for the activity's lifetime; onDestroy stops both
     * managers.
     */
    @JvmField
    var nearDiscovery: NearbyManager? = null
    @JvmField
    var nearBle: BleMeshManager? = null
    /**
     * Written only by refreshPeerNames, already in display order.
     */
    @JvmField
    var peerList: List<NearPeer> = emptyList()
    /**
     * Set by startNear. While it is false, refreshPeerNames clears the peers and maybeAutoOpenNear
     * does nothing unless a chat is open.
     */
    @JvmField
    var nearEnabled = false
    @JvmField
    var nearStatus = ""
    /**
     * Guards maybeAutoOpenNear so its delayed task is posted only once per activity instance.
     */
    @JvmField
    var nearAutoOpened = false
    @JvmField
    var peerNames = ""

    @JvmField
    var pendingAction: (() -> Unit)? = null

    /**
     * Posts work onto the UI thread. deferredTask goes through it so that onPause and onDestroy
     * can cancel the pending copy.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks in onPause, onResume and onDestroy finds the
     * queued copy. It refreshes the peers before running the auto-open check.
     */
    val deferredTask = Runnable {
        refreshPeerNames(this)
        maybeAutoOpenNear(this)
    }

    /**
     * One worker thread, so jobs submitted here (pack updates, game actions, catalog checks) run
     * one at a time, in submission order, off the UI thread.
     */
    @JvmField
    val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Launchers are registered as property initializers because the Activity Result API requires
     * registration before the activity is started. Codes 0..6 distinguish them in
     * MediaPickCallback, and code 7 is the insets listener in onCreate.
     */
    @JvmField
    val pickFileLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia(), mediaPickCallback(this, 0))
    @JvmField
    val pickImageLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia(), mediaPickCallback(this, 3))
    val requestMultiLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), mediaPickCallback(this, 2))
    @JvmField
    val pickAudioLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree(), mediaPickCallback(this, 4))
    @JvmField
    val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), mediaPickCallback(this, 6))
    @JvmField
    val openTreeLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument(), mediaPickCallback(this, 2))
    @JvmField
    val pickMediaLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), mediaPickCallback(this, 5))
    /** Near gallery photo (MainMenuAction 9); result kind 1. */
    @JvmField
    val pickGalleryLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia(), mediaPickCallback(this, 1))

    /**
     * Answers from the active network's declared INTERNET capability and does not require the
     * network to be validated. A missing service, network or capability set all count as offline.
     */
    fun isOnline(): Boolean {
        val cm = getSystemService(ConnectivityManager::class.java) ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Green clickable text with 16 raw pixels of vertical padding, used for hub links and settings
     * actions.
     */
    fun makeLink(text: String, onClick: Function0<*>): TextView {
        val link = TextView(this)
        link.text = text
        link.textSize = 15f
        link.setTextColor(Color.parseColor("#2F6B4F"))
        link.setPadding(0, 16, 0, 16)
        link.setOnClickListener { onClick() }
        return link
    }

    fun navigate(input: String, openInSection: Boolean) {
        // Each call hands the untrimmed input to QrScanRunnable on a new thread of its own, so the
        // rest of navigate does not wait for it.
        Thread(QrScanRunnable(this, input, 0)).start()
        val trimmed = input.trim()

        val url = when {
            trimmed.isEmpty() -> "baobab://newtab"
            trimmed.startsWith("baobab://") -> {
                // Internal shortcut: the first path segment picks the destination.
                val path = trimmed.removePrefix("baobab://").substringBefore('/').substringBefore('?')
                    .lowercase(Locale.ROOT)
                // Unknown shortcuts fall back to the new-tab page; several English and French
                // aliases share each target.
                when (path) {
                    "playlists", "playlist", "music", "musique" -> "baobab://music"
                    "extensions", "vpn", "store", "settings", "preferences" -> "baobab://settings"
                    "dikalo", "dklo" -> "https://dklo.co"
                    "ecrire", "compose" -> {
                        // Everything after the first '?' is carried over to the compose page, so a
                        // query string on the shortcut is kept; without one the bare compose page
                        // opens.
                        val q = trimmed.substringAfter('?', "")
                        if (q.isBlank()) "https://mail.example/compose" else "https://mail.example/compose?$q"
                    }
                    "qr-admin", "qr" -> "baobab://qr"
                    "taramoney", "tara", "tara-money" -> "https://taramoney.com"
                    "proximity", "mesh", "near" -> "baobab://near"
                    "nordevex", "cowry" -> "https://acme.example"
                    "campaign", "campaigns" -> "https://mail.example/campaigns"
                    "afro", "home" -> "https://mail.example"
                    "jeux", "games" -> "baobab://jeux"
                    "mail", "email", "inbox" -> "https://mail.example/mailbox"
                    "login" -> "https://mail.example/login"
                    "library", "history", "bookmarks" -> "baobab://library"
                    else -> "baobab://newtab"
                }
            }
            // Input with no scheme: text containing a dot and no space counts as an address,
            // anything else becomes a search.
            !trimmed.startsWith("http://") && !trimmed.startsWith("https://") -> {
                if (trimmed.contains('.') && !trimmed.contains(' ')) {
                    "https://$trimmed"
                } else {
                    // The second value of an engine entry is its query prefix. An unknown
                    // searchEngineId falls back to the first engine in the map.
                    val engine = AppCatalog.searchEngines[searchEngineId]?.second
                        ?: AppCatalog.searchEngines.values.first().second
                    engine + URLEncoder.encode(trimmed, "UTF-8")
                }
            }
            else -> {
                // Loopback and localhost stay on plain http because the local game server listens
                // there on a plain socket.
                if (httpsOnly && trimmed.startsWith("http://")
                    && !trimmed.startsWith("http://127.0.0.1")
                    && !trimmed.startsWith("http://localhost")
                ) {
                    "https://" + trimmed.removePrefix("http://")
                } else {
                    trimmed
                }
            }
        }

        // Section reuse: the first tab already on this section becomes active. The page is rebuilt
        // only when that tab or its URL differs, so re-entering the section you are already on
        // does nothing.
        val section = if (openInSection) matchSection(url) else null
        if (section != null) {
            val mainIdx = tabs.indexOfFirst { matchSection(it.url) == section }
            if (mainIdx >= 0) {
                if (mainIdx != activeTabIndex || tabs[mainIdx].url != url) {
                    activeTabIndex = mainIdx
                    tabs[mainIdx].url = url
                    tabs[mainIdx].title = titleFor(url)
                    addressBar.setText(AppCatalog.displayUrl(url))
                    renderPage()
                }
                return
            }
            // When no tab holds the section yet, a tab with real content is kept and a new tab is
            // opened that inherits its private flag. A blank or new-tab page is reused instead, by
            // falling through to the code below.
            val current = tabs.getOrNull(activeTabIndex)?.url ?: ""
            if (!(current.isBlank() || current.startsWith("baobab://newtab"))) {
                tabs.add(Tab(UUID.randomUUID().toString(), url, titleFor(url), tabs[activeTabIndex].isPrivate))
                activeTabIndex = tabs.lastIndex
                addressBar.setText(AppCatalog.displayUrl(url))
                renderPage()
                updateTabCount()
                return
            }
        }

        // Default path: the active tab's URL and title are replaced in place.
        tabs[activeTabIndex].url = url
        tabs[activeTabIndex].title = titleFor(url)
        addressBar.setText(AppCatalog.displayUrl(url))
        renderPage()
    }

    /**
     * Writes the whole list as a JSON array of id/title/url objects under 'bookmarks'. apply()
     * writes asynchronously, and onCreate reads the same shape back.
     */
    fun saveBookmarks() {
        val array = JSONArray()
        for (bm in bookmarks) {
            array.put(JSONObject().put("id", bm.id).put("title", bm.title).put("url", bm.url))
        }
        getSharedPreferences("baobab_browser", MODE_PRIVATE).edit().putString("bookmarks", array.toString()).apply()
    }

    /**
     * Same format as saveBookmarks, under the 'history' key; historySize measures this stored
     * string.
     */
    fun saveHistory() {
        val array = JSONArray()
        for (entry in history) {
            array.put(JSONObject().put("id", entry.id).put("title", entry.title).put("url", entry.url))
        }
        getSharedPreferences("baobab_browser", MODE_PRIVATE).edit().putString("history", array.toString()).apply()
    }

    /**
     * Only these three settings go to 'baobab_browser'; the sync URL and token are kept in a
     * separate preferences file.
     */
    fun saveSettings() {
        getSharedPreferences("baobab_browser", MODE_PRIVATE).edit()
            .putString("searchEngineId", searchEngineId)
            .putBoolean("httpsOnly", httpsOnly)
            .putBoolean("blockTrackers", blockTrackers)
            .apply()
    }

    /**
     * Starts a downloaded game pack after checking its files in the mirror directory. A pack
     * without index.html is refused with a toast. A 'pwa' pack also needs an assets directory, and
     * any other pack needs i18n/fr.json and style.css; otherwise it counts as outdated.
     */
    fun openOfflineGame(game: CowryGame) {
        val path = GameCatalog.pathSlug(game)
        if (!File(gameCache.mirrorDir(), "$path/index.html").isFile) {
            Toast.makeText(this, "Pack incomplet — retéléchargez ${game.name}", Toast.LENGTH_LONG).show()
            return
        }
        val style = File(gameCache.mirrorDir(), "$path/style.css")
        // A pack missing its expected files is refreshed before launch.
        val outdated = if (game.pack == "pwa") {
            !File(gameCache.mirrorDir(), "$path/assets").isDirectory
        } else {
            !File(gameCache.mirrorDir(), "$path/i18n/fr.json").isFile || !style.isFile
        }
        if (outdated) {
            Toast.makeText(this, "Mise à jour pack ${game.name}…", Toast.LENGTH_SHORT).show()
            // An outdated pack is handed to the background executor as GameActionRunnable kind 0
            // instead of starting now.
            backgroundExecutor.execute(GameActionRunnable(this, game, 0))
        } else if (isOnline() && game.id != "scrabble") {
            backgroundExecutor.execute(GameActionRunnable(this, game, 1))
        } else {
            startGame(this, game)
        }
    }

    fun updateTabCount() {
        btnTabs.text = tabs.size.toString()
    }

    /**
     * Rebuilds the games hub from scratch: a header, the number of installed packs, a download-all
     * button and one card per game, in GameCatalog.GAMES order.
     */
    fun renderGamesHub() {
        hubContent.removeAllViews()
        hubContent.addView(makeText("Jeux ACME", 26f, true, "#1C2820"))
        hubContent.addView(
            makeText(
                "En ligne = acme.example. Après une modification sur le site, « Mettre à jour » recopie le jeu hors ligne.",
                14f,
                false,
                "#5A6A5F"
            )
        )
        hubContent.addView(makeSpacer(12))
                // Example: two installed packs out of five shows '2 / 5 packs locaux'.
                val localCount = GameCatalog.GAMES.map { gameCache.getStatus(it.id) }.count { it.installed }
        hubContent.addView(makeText("$localCount / ${GameCatalog.GAMES.size} packs locaux", 13f, false, "#2F6B4F"))
        val downloadAll = Button(this)
        downloadAll.text = "Tout télécharger hors ligne"
        downloadAll.setOnClickListener(MainMenuClickListener(this, 0))
        hubContent.addView(downloadAll)
        hubContent.addView(makeLink("Hub acme.example/jeux", MainMenuAction(this, 4)))
        hubContent.addView(makeSpacer(8))
        if (isOnline()) {
            val now = System.currentTimeMillis()
            // Check the catalog at most every 10 minutes.
            if (now - lastSyncMillis >= 600000L) {
                lastSyncMillis = now
                backgroundExecutor.execute(MainActivityTask(this, 2))
            }
        }
        for (game in GameCatalog.GAMES) {
            val status = gameCache.getStatus(game.id)
            val card = LinearLayout(this)
            card.orientation = LinearLayout.VERTICAL
            card.setPadding(32, 28, 32, 28)
            card.setBackgroundColor(Color.WHITE)
            card.addView(makeText(game.name, 17f, true, "#1C2820"))
            card.addView(makeText(game.tagline, 13f, false, "#5A6A5F"))
            val installed = status.installed
            card.addView(
                makeText(
                    if (installed) "Local · prêt hors ligne" else "À télécharger",
                    12f,
                    false,
                    if (installed) "#15803D" else "#9A7B4F"
                )
            )
            val actions = LinearLayout(this)
            actions.orientation = LinearLayout.HORIZONTAL
            actions.addView(makeButton(this, "Jouer en ligne", GameLaunchAction(this, game, 0)))
            // Installed packs get play-offline, update and remove buttons (kinds 1 to 3); other
            // packs get one offline-download button (kind 4). Online play (kind 0) is always
            // offered.
            if (installed) {
                actions.addView(makeButton(this, "Jouer hors ligne", GameLaunchAction(this, game, 1)))
                actions.addView(makeButton(this, "Mettre à jour", GameLaunchAction(this, game, 2)))
                actions.addView(makeButton(this, "Retirer", GameLaunchAction(this, game, 3)))
            } else {
                actions.addView(makeButton(this, "Hors ligne", GameLaunchAction(this, game, 4)))
            }
            card.addView(actions)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.bottomMargin = 16
            hubContent.addView(card, params)
        }
    }

    /**
     * Rebuilds the new-tab page: one card per app in AppCatalog.apps, then up to six bookmarks and
     * up to eight history entries, each opened through MailTask kind 4 or 5.
     */
    fun renderHome() {
        hubContent.removeAllViews()
        hubContent.addView(makeText("Baobab", 28f, true, "#1C2820"))
        hubContent.addView(makeText("Écosystème Mail.Example & ACME", 14f, false, "#5A6A5F"))
        hubContent.addView(makeSpacer(16))

        AppCatalog.apps.forEach { app ->
            val card = TextView(this)
            card.text = "${app.name}\n${app.description}"
            card.setPadding(36, 36, 36, 36)
            card.setBackgroundColor(Color.WHITE)
            card.setTextColor(Color.parseColor("#1C2820"))
            card.textSize = 15f
            card.setOnClickListener(MultiClickListener(app, this))
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.bottomMargin = 16
            hubContent.addView(card, params)
        }

        if (bookmarks.isNotEmpty()) {
            hubContent.addView(makeSpacer(8))
            hubContent.addView(makeText("Favoris", 18f, true, "#1C2820"))
            bookmarks.take(6).forEach { bm ->
                hubContent.addView(makeLink(bm.title, MailTask(this, 4, bm)))
            }
        }
        // A private tab hides recent history even when some exists.
        if (history.isNotEmpty() && !tabs[activeTabIndex].isPrivate) {
            hubContent.addView(makeSpacer(12))
            hubContent.addView(makeText("Récents", 18f, true, "#1C2820"))
            history.take(8).forEach { entry ->
                hubContent.addView(makeLink(entry.title, MailTask(this, 5, entry)))
            }
        }
    }

    /**
     * Rebuilds the music screen through CardViewFactory, which wraps hubContent and the library.
     * The header follows the current track: a web stream shows the radio kicker and its city (or
     * 'En direct' when the city is blank), anything else shows the local studio text.
     */
    fun renderMusic() {
        val screen = CardViewFactory(this, hubContent, musicStore, MainMenuAction(this, 5), MainMenuAction(this, 6))
        val root = screen.hubContent
        root.removeAllViews()
        root.setBackgroundColor(screen.colorSurface)
        root.setPadding(screen.dp(20), screen.dp(20), screen.dp(20), screen.dp(28))
        val library = screen.store
        val kicker = if (library.currentTrack?.isWebUri() == true) "Radios Cameroun" else "Studio local"
        root.addView(screen.makeTitle(kicker, 13f, false, screen.colorMuted))
        root.addView(screen.makeTitle(library.currentTrack?.title ?: "Musique", 26f, true, screen.colorText))
        val subtitle = library.currentTrack?.takeIf { it.isWebUri() }?.city
            ?.let { if (it.isBlank()) "En direct" else it }
            ?: "Playlists liées à un dossier de l’appareil."
        root.addView(screen.makeTitle(subtitle, 13f, false, screen.colorMuted))
        root.addView(screen.makeSpacer(12))
        root.addView(screen.makeActionButton("Lier un dossier", screen.colorAccent, screen.colorText, PlaybackAction(screen, 0)))
        root.addView(screen.makeSpacer(14))
        // The radio playlist always comes first, ahead of the library's saved playlists, so this
        // list is never empty.
        val playlists = listOf(MusicPlaylist("radio-cm", "Radios Cameroun", "baobab://radio/cm")) + library.playlists()
        for (playlist in playlists) {
            root.addView(screen.makeCard(ScreenBuilder(playlist, 1, screen)))
            root.addView(screen.makeSpacer(8))
        }
        // The playlist whose id matches the library's default source is selected; failing that,
        // the first entry, which is the radio playlist.
        val selected = playlists.firstOrNull { it.playlistId == library.defaultSource } ?: playlists.firstOrNull()
        val tracks: List<MusicTrack> = if (selected != null) {
            // Radio tracks are built from the station list with ids prefixed 'radio:'. A folder
            // playlist is scanned from its document tree's children and sorted with
            // TrackNameComparator, and that scan runs on the UI thread during the render.
            if (RadioStations.isCmRadio(selected.playlistId)) {
                RadioStations.stations.map { station ->
                    MusicTrack("radio:" + station.id, station.name, Uri.parse(station.streamUrl), station.city)
                }
            } else {
                val treeUri = Uri.parse(selected.treeUri)
                val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
                    treeUri,
                    DocumentsContract.getTreeDocumentId(treeUri)
                )
                val found = ArrayList<MusicTrack>()
                library.scanFolder(childrenUri, found)
                found.sortedWith(TrackNameComparator())
            }
        } else {
            emptyList()
        }
        screen.tracks = tracks
        tracks.forEachIndexed { index, track ->
            val live = if (track.isWebUri()) {
                "  ·  " + (if (track.city.isBlank()) "Direct" else track.city)
            } else {
                ""
            }
            // Two-digit numbering: index 0 shows '01' and index 9 shows '10'; past 99 the number
            // simply grows to three digits.
            val number = String.format("%02d", index + 1)
            // Each row plays its track through MailTask kind 6; the city or 'Direct' is appended
            // only for web URIs.
            root.addView(screen.makeActionButton("$number  ${track.title}$live", 0, screen.colorText, MailTask(screen, 6, track)))
        }
        root.addView(screen.makeSpacer(16))
        root.addView(screen.makeCard(MusicCardLambda(0, screen)))
    }

    /**
     * Builds a new NearHubScreen on every call, passing the hub views, the Near store and the
     * MainMenuAction and ScreenCallbacks handlers it calls back into, then renders it. No screen
     * instance is kept between renders.
     */
    fun renderNear() {
        NearHubScreen(
            this,
            hubScroll,
            hubContent,
            nearChatHost,
            nearStore,
            MainMenuAction(this, 8),
            MainMenuAction(this, 9),
            MainMenuAction(this, 10),
            MainMenuAction(this, 11),
            ScreenCallbacks(this, 2),
            MainMenuAction(this, 12),
            MainMenuAction(this, 13),
            MainMenuAction(this, 14),
            MainMenuAction(this, 15),
            MainMenuAction(this, 7),
        ).render()
    }

    /**
     * Rebuilds the QR screen through HubUi, whose class-level fields carry state between renders:
     * a pending logo bitmap, a status line, a receipt, a payment session, and the item being
     * edited with its typed title and URL.
     */
    fun renderQr() {
        val screen = HubUi(this, hubContent, qrStore, MainMenuAction(this, 16), ScreenCallbacks(this, 3), MainMenuAction(this, 17))
        val root = screen.container
        root.removeAllViews()
        val logo = HubUi.logoBitmap
        // A logo picked since the last render is consumed here. It is scaled, PNG-encoded into the
        // default style as a data URL, saved, and then cleared so it is processed only once.
        if (logo != null) {
            val style = HubUi.defaultStyle
            // Shrink the logo to at most 256 px before embedding it as a data URL.
            val scale = Math.min(1.0f, 256.toFloat() / Math.max(logo.width, logo.height))
            // Example: a 1024×512 logo gives scale min(1, 256/1024) = 0.25 and becomes 256×128; a
            // 200×100 logo keeps scale 1. Each side is at least 1 pixel.
            val scaled = Bitmap.createScaledBitmap(
                logo,
                Math.max(1, (logo.width * scale).toInt()),
                Math.max(1, (logo.height * scale).toInt()),
                true
            )
            val stream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 92 has no effect on the output.
            scaled.compress(Bitmap.CompressFormat.PNG, 92, stream)
            style.logoDataUrl = "data:image/png;base64," + Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
            // 'H' is the highest QR error-correction level, which leaves room for the logo to
            // cover modules in the centre.
            HubUi.defaultStyle.errorCorrection = "H"
            HubUi.logoBitmap = null
            screen.saveStyle()
        }
        root.addView(screen.title("QR Baobab", 22f))
        root.addView(screen.text("Personnalisez couleurs et logo au centre. Export PNG prêt à partager. Renouvellement Tara : 1000 XAF / an."))
        val status = HubUi.lastUrl
        if (status != null) {
            root.addView(screen.text(status))
        }
        // HubUi.pendingListener is read as the receipt to show. Its box offers only a close
        // button, QrScreenAction kind 3.
        val receipt = HubUi.pendingListener
        val activity = screen.activity
        if (receipt != null) {
            val box = LinearLayout(activity)
            box.orientation = LinearLayout.VERTICAL
            box.setPadding(28, 24, 28, 24)
            box.setBackgroundColor(Color.parseColor("#E8F3EC"))
            // Dates use French month names from Locale.FRANCE.
            val format = SimpleDateFormat("d MMMM yyyy", Locale.FRANCE)
            box.addView(screen.title("Reçu Tara Money", 16f))
            box.addView(screen.text(receipt.label))
            val until = format.format(Date(receipt.validUntil))
            box.addView(screen.text("${receipt.amount} XAF · valable jusqu’au $until"))
            box.addView(screen.text("Réf. ${receipt.reference}"))
            box.addView(screen.button("Fermer", QrScreenAction(screen, 3)))
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.bottomMargin = 14
            root.addView(box, params)
        }
        // HubUi.logoCache is read as the payment session. Each external channel button appears
        // only when its link is non-null, while the in-app pay, confirm and close buttons are
        // always shown.
        val session = HubUi.logoCache
        if (session != null) {
            val box = LinearLayout(activity)
            box.orientation = LinearLayout.VERTICAL
            box.setPadding(28, 24, 28, 24)
            box.setBackgroundColor(Color.parseColor("#E8F3EC"))
            box.addView(screen.title("Tara Money · ${session.amount} XAF", 16f))
            box.addView(screen.text("Renouveler « ${session.qrTitle} » — 1 an"))
            box.addView(screen.text(session.instructions))
            val links = session.links
            val whatsapp = links.whatsappUrl
            if (whatsapp != null) {
                box.addView(screen.button("Payer sur WhatsApp", QrShareAction(screen, whatsapp, 2)))
            }
            val dikalo = links.dikaloUrl
            if (dikalo != null) {
                box.addView(screen.button("Payer sur Dikalo", QrShareAction(screen, dikalo, 3)))
            }
            box.addView(screen.button("Payer dans Baobab", TaraPayAction(screen, session, 0)))
            box.addView(screen.button("J’ai payé", TaraPayAction(screen, session, 1)))
            box.addView(screen.button("Fermer", QrScreenAction(screen, 2)))
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.bottomMargin = 14
            root.addView(box, params)
        }
        root.addView(screen.spacer(10))
        // A null HubUi.pendingId means a new QR. Otherwise the form edits that item, and a second
        // button for starting a new one is added.
        root.addView(screen.title(if (HubUi.pendingId == null) "Nouveau QR" else "Modifier", 17f))
        val titleInput = screen.input(HubUi.pendingTitle, "Titre")
        val urlInput = screen.input(HubUi.pendingUrl, "https://…")
        root.addView(titleInput)
        root.addView(urlInput)
        root.addView(screen.spacer(6))
        val saveRow = screen.row()
        saveRow.addView(
            screen.button(
                if (HubUi.pendingId == null) "Enregistrer 1 an" else "Enregistrer",
                QrSaveAction(titleInput, urlInput, screen, 1)
            )
        )
        if (HubUi.pendingId != null) {
            saveRow.addView(screen.button("Nouveau", QrScreenAction(screen, 1)))
        }
        root.addView(saveRow)
        root.addView(screen.spacer(14))
        root.addView(screen.title("Apparence", 17f))
        val presetRow = screen.row()
        for (preset in ThemePresets.presets) {
            presetRow.addView(screen.button(preset.presetName, MailTask(preset, 10, screen)))
        }
        root.addView(presetRow)
        root.addView(screen.colorRow("Couleur modules", HubUi.defaultStyle.moduleColor, QrColorSetter(screen, 0)))
        root.addView(screen.colorRow("Couleur fond", HubUi.defaultStyle.backgroundColor, QrColorSetter(screen, 1)))
        root.addView(
            screen.button(
                if (HubUi.defaultStyle.logoDataUrl == null) "Ajouter un logo" else "Changer le logo",
                QrSaveAction(titleInput, urlInput, screen, 0)
            )
        )
        if (HubUi.defaultStyle.logoDataUrl != null) {
            root.addView(screen.button("Retirer le logo", QrScreenAction(screen, 0)))
            val logoScale = HubUi.defaultStyle.logoScale
            // The label shows the ratio as a whole percent, truncated: 0.255 shows as 25%.
            root.addView(screen.text("Taille logo " + (logoScale * 100).toInt() + "%"))
            val bar = SeekBar(activity)
            bar.max = 20
            // The seek bar spans 0..20 and maps to the logo ratio offset by 0.12, so a ratio of
            // 0.2 gives (0.2 − 0.12) × 100 ≈ 8. Ratios outside the range are clamped to the ends.
            bar.progress = ((HubUi.defaultStyle.logoScale - 0.12) * 100).toInt().coerceIn(0, 20)
            bar.setOnSeekBarChangeListener(LogoSizeListener(screen))
            root.addView(bar)
        }
        root.addView(screen.spacer(12))
        val store = screen.store
        // The preview uses the stored URL of the item being edited. Otherwise it uses the typed
        // URL, but only when it starts with 'http' in any case, so a half-typed value without a
        // scheme shows the placeholder instead.
        val editing = store.items.firstOrNull { it.id == HubUi.pendingId }
        val previewUrl = if (editing != null) {
            editing.url
        } else {
            val typed = HubUi.pendingUrl.trim()
            if (typed.startsWith("http", true)) typed else ""
        }
        if (previewUrl.isNotEmpty()) {
            // Rendered on the UI thread at 512 px and shown in a 560×560 px box with 24 px
            // padding.
            val bitmap = QrRenderer.render(previewUrl, HubUi.defaultStyle, 512)
            val preview = ImageView(activity)
            preview.setImageBitmap(bitmap)
            preview.adjustViewBounds = true
            preview.setPadding(24, 24, 24, 24)
            preview.setBackgroundColor(Color.WHITE)
            val params = LinearLayout.LayoutParams(560, 560)
            params.gravity = Gravity.CENTER_HORIZONTAL
            params.bottomMargin = 12
            root.addView(preview, params)
            root.addView(screen.text(previewUrl))
            root.addView(screen.text("Le scan ouvre uniquement cette adresse."))
            root.addView(screen.button("Partager PNG", QrShareAction(screen, previewUrl, 0)))
            root.addView(screen.button("Copier le lien", QrShareAction(screen, previewUrl, 1)))
        } else {
            root.addView(screen.text("Saisissez une URL pour prévisualiser"))
        }
        root.addView(screen.spacer(16))
        root.addView(screen.title("Vos QR", 17f))
        if (store.items.isEmpty()) {
            root.addView(screen.text("Aucun QR enregistré pour le moment."))
        } else {
            for (item in store.items) {
                val box = LinearLayout(activity)
                box.orientation = LinearLayout.VERTICAL
                box.setPadding(28, 24, 28, 24)
                box.setBackgroundColor(Color.WHITE)
                box.addView(screen.title(item.title, 15f))
                box.addView(screen.text(item.url))
                // Whole days left, truncated toward zero, so 1.5 days gives 1. A negative value
                // marks the item as expired, and anything under 30 shows the countdown.
                val daysLeft = ((item.expiresAt - System.currentTimeMillis()) / 86400000L).toInt()
                val format = SimpleDateFormat("d MMM yyyy", Locale.FRANCE)
                val date = format.format(Date(item.expiresAt))
                box.addView(
                    screen.text(
                        if (daysLeft < 0) "Expiré le $date — Tara 1000 XAF"
                        else if (daysLeft < 30) "Expire dans $daysLeft j — Tara 1000 XAF"
                        else "Valable jusqu’au $date"
                    )
                )
                box.addView(screen.button("Tara 1000 XAF", QrItemAction(screen, item, 0)))
                val itemRow = screen.row()
                // The customise button uses the two-argument QrItemAction constructor; renew and
                // delete use kinds 0 and 2.
                itemRow.addView(screen.button("Personnaliser", QrItemAction(item, screen)))
                itemRow.addView(screen.button("Supprimer", QrItemAction(screen, item, 2)))
                box.addView(itemRow)
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.bottomMargin = 12
                root.addView(box, params)
            }
        }
    }

    /**
     * Routes an incoming intent. The inbox flag opens a dialog and returns without navigating, so
     * callers must render the page themselves in that case.
     */
    fun handleIntent(intent: Intent) {
        if (intent.getBooleanExtra("baobab_open_afro", false)) {
            val box = ScrollView(this)
            val wrap = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(28, 28, 28, 48)
            }
            box.addView(wrap)
            // The inbox is drawn first from NearMessaging's current data. InboxManager then
            // refreshes it and hands the same container to InboxRefreshTask when the refresh
            // completes.
            NearMessaging.renderInbox(wrap, this)
            InboxManager.refresh(this, InboxRefreshTask(wrap, this))
            AlertDialog.Builder(this)
                .setView(box)
                .setNegativeButton("Fermer", null)
                .show()
            return
        }
        val openKey = intent.getStringExtra("baobab_near_open_peer_id")
        val openName = intent.getStringExtra("baobab_near_open_peer_name")
        // A peer id in the extras selects that Near chat before navigation. The name is set only
        // when present, so a missing name keeps the previous one.
        if (!openKey.isNullOrBlank()) {
            NearHubScreen.currentChatKey = openKey
            if (!openName.isNullOrBlank()) NearHubScreen.currentPeerName = openName
        }
        // With no data URI, the intent opens the Near chat it names, else the new-tab page. Either
        // way it goes through the section-reuse logic.
        val target = intent.data?.toString()
        if (target.isNullOrBlank()) {
            navigate(if (openKey.isNullOrBlank()) "baobab://newtab" else "baobab://near", true)
        } else {
            navigate(target, true)
        }
    }

    /**
     * Hides the find bar, forgets the query, clears highlights and hides the keyboard through the
     * input's window token. Exceptions from clearMatches are swallowed so closing always
     * completes.
     */
    fun closeFindBar() {
        findBar.visibility = View.GONE
        searchQuery = ""
        try {
            webView.clearMatches()
        } catch (_: Exception) {
        }
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findInput.windowToken, 0)
    }

    /**
     * Searches the WebView for the text in the find box. Outside a web page the bar is simply
     * closed, and an empty box clears the highlights. Repeating the same query moves forward to
     * the next match, a new query starts findAllAsync, and any WebView exception shows a toast.
     */
    fun findInPage() {
        if (!canFindInPage()) {
            closeFindBar()
            return
        }
        val query = findInput.text?.toString()?.trim().orEmpty()
        if (query.isEmpty()) {
            try {
                webView.clearMatches()
            } catch (_: Exception) {
            }
            searchQuery = ""
            return
        }
        try {
            if (query == searchQuery) {
                webView.findNext(true)
            } else {
                searchQuery = query
                webView.findAllAsync(query)
            }
        } catch (_: Exception) {
            Toast.makeText(this, R.string.find_unavailable, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Switches between game fullscreen and normal browsing. On: the chrome and find bar are
     * hidden, the exit button is shown, the root padding is zeroed, the system bars stay hidden
     * until swiped and the screen is kept on. Off: the bars are shown, keep-screen-on is cleared
     * and insets are re-requested so the listener restores the padding. The progress bar is hidden
     * in both cases, and the private banner returns only when leaving fullscreen in a private tab.
     */
    fun applyFullscreen(on: Boolean) {
        fullscreenActive = on
        chromeBar.visibility = if (on) View.GONE else View.VISIBLE
        if (on) {
            // A visible find bar is closed through closeFindBar so its query and highlights are
            // cleared, not merely hidden.
            if (findBar.visibility == View.VISIBLE) {
                closeFindBar()
            } else {
                findBar.visibility = View.GONE
            }
        }
        progress.visibility = View.GONE
        privateBanner.visibility =
            if (!on && tabs.getOrNull(activeTabIndex)?.isPrivate == true) View.VISIBLE else View.GONE
        btnExitGame.visibility = if (on) View.VISIBLE else View.GONE

        val bars = WindowInsetsControllerCompat(window, window.decorView)
        if (on) {
            rootLayout.setPadding(0, 0, 0, 0)
            bars.hide(WindowInsetsCompat.Type.systemBars())
            bars.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            bars.show(WindowInsetsCompat.Type.systemBars())
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            ViewCompat.requestApplyInsets(rootLayout)
        }
    }

    /**
     * Measures each kind of data once, on the UI thread, when the dialog opens, and shows one
     * pre-checked box per ClearType with its size. selected starts all true in ClearType order and
     * is shared by every checkbox listener and by the Effacer handler, which receives the final
     * choices.
     */
    fun showClearDataDialog() {
        val sizes = mapOf(
            ClearType.HISTORY to historySize(),
            ClearType.COOKIES to cookiesSize(),
            ClearType.CACHE to cacheSize(),
            ClearType.SITE_DATA to siteDataSize()
        )
        val labels = mapOf(
            ClearType.HISTORY to "Historique de navigation",
            ClearType.COOKIES to "Cookies",
            ClearType.CACHE to "Images et fichiers en cache",
            ClearType.SITE_DATA to "Données des sites (stockage local)"
        )
        val selected = LinkedHashMap(ClearType.entries.associateWith { true })
        // 20 dp in pixels; the top padding is half of it.
        val padding = (20 * resources.displayMetrics.density).toInt()
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
        }
        container.addView(
            makeText(
                "Choisissez ce que Baobab doit supprimer. Les tailles sont estimées sur cet appareil.",
                13f,
                false,
                "#5A6A5F"
            )
        )
        container.addView(makeSpacer(8))
        val totalText = TextView(this).apply {
            textSize = 15f
            setTypeface(null, Typeface.BOLD)
            setTextColor(Color.parseColor("#1C2820"))
            setPadding(0, (12 * resources.displayMetrics.density).toInt(), 0, 4)
        }
        ClearType.entries.forEach { type ->
            val size = sizes[type] ?: 0L
            CheckBox(this).apply {
                text = "${labels[type]}\n${formatBytes(size)}"
                isChecked = true
                setOnCheckedChangeListener(ClearTypeCheckListener(selected, type, totalText, this@MainActivity, sizes))
                container.addView(this)
            }
        }
        container.addView(totalText)
        // Called once so the total is filled in before any box is toggled.
        updateClearTotal(selected, totalText, this, sizes)

        androidx.appcompat.app.AlertDialog.Builder(this).apply {
            setTitle("Effacer les données")
            setView(container)
            setNegativeButton("Annuler", null)
            setPositiveButton("Effacer", DialogClickHandler(selected, 1, this@MainActivity))
            show()
        }
    }

    /**
     * Makes the view tree match the active tab's URL. Each internal section shows the hub scroll,
     * refilled by its renderer, and hides the WebView; any other URL shows the WebView. It also
     * leaves fullscreen for non-local URLs, closes the find bar on hub pages, sets the private
     * banner, and finally updates the address bar and navigation buttons.
     */
    fun renderPage() {
        val currentUrl = tabs[activeTabIndex].url
        // Any URL that is not a local game exits fullscreen before anything else is shown.
        if (!GameCatalog.isLocalUrl(currentUrl) && fullscreenActive) {
            applyFullscreen(false)
        }
        if (AppCatalog.isNewTabUrl(currentUrl) || currentUrl.startsWith("baobab://jeux") ||
            currentUrl.startsWith("baobab://near") || currentUrl.startsWith("baobab://settings") ||
            currentUrl.startsWith("baobab://library")
        ) {
            if (findBar.visibility == View.VISIBLE) {
                closeFindBar()
            }
        }
        privateBanner.visibility =
            if (fullscreenActive || !tabs[activeTabIndex].isPrivate) View.GONE else View.VISIBLE

        if (currentUrl.startsWith("baobab://settings")) {
            chromeBar.visibility = View.VISIBLE
            webView.visibility = View.GONE
            nearChatHost.visibility = View.GONE
            hubScroll.visibility = View.VISIBLE
            val p = (20 * resources.displayMetrics.density).toInt()
            val body = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(p, p, p, p)
            }
            addSectionHeader(body, this, "Recherche")
            body.addView(makeText("Moteur", 15f, false, "#1C2820"))
            val groupEngines = RadioGroup(this)
            // Each engine's map key is stored in its radio button's tag, and the checked button is
            // the one matching searchEngineId. SearchEngineListener handles changes.
            for ((key, engine) in AppCatalog.searchEngines.entries.toList()) {
                val option = RadioButton(this)
                option.text = engine.first
                option.tag = key
                // generateViewId gives each option a unique id, which RadioGroup needs to track
                // the checked button.
                option.id = View.generateViewId()
                option.isChecked = key == searchEngineId
                groupEngines.addView(option)
            }
            groupEngines.setOnCheckedChangeListener(SearchEngineListener(this))
            body.addView(groupEngines)
            addSectionHeader(body, this, "Confidentialité")
            body.addView(CheckBox(this).apply {
                text = "HTTPS uniquement"
                isChecked = httpsOnly
                setOnCheckedChangeListener(SettingToggleListener(this@MainActivity, 0))
            })
            body.addView(CheckBox(this).apply {
                text = "Bloquer les trackers"
                isChecked = blockTrackers
                setOnCheckedChangeListener(SettingToggleListener(this@MainActivity, 1))
            })
            body.addView(makeText("Liste basique (analytics / pubs) — sans EasyList.", 12f, false, "#5A6A5F"))
            body.addView(makeLink("Effacer les données de navigation…", MainMenuAction(this, 20)).apply {
                setTextColor(Color.parseColor("#B00020"))
            })
            addSectionHeader(body, this, "Sync desktop ↔ mobile")
            body.addView(makeText("URL API ACME", 13f, false, "#5A6A5F"))
            // The sync URL and token come from the 'baobab_prefs' file, not from 'baobab_browser';
            // a missing value shows as empty.
            val syncUrl = EditText(this).apply {
                setText(getSharedPreferences("baobab_prefs", MODE_PRIVATE).getString("nordevexSyncUrl", "") ?: "")
                hint = "https://…"
                setSingleLine()
            }
            body.addView(syncUrl)
            body.addView(makeText("Jeton Bearer (optionnel)", 13f, false, "#5A6A5F"))
            val syncToken = EditText(this).apply {
                setText(getSharedPreferences("baobab_prefs", MODE_PRIVATE).getString("nordevexSyncToken", "") ?: "")
                hint = "Bearer…"
                setSingleLine()
                // The password input type masks the token on screen.
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            body.addView(syncToken)
            val syncRow = LinearLayout(this)
            syncRow.orientation = LinearLayout.HORIZONTAL
            val sendButton = Button(this)
            sendButton.text = "Envoyer"
            val receiveButton = Button(this)
            receiveButton.text = "Recevoir"
            syncRow.addView(sendButton)
            syncRow.addView(receiveButton)
            body.addView(syncRow)
            body.addView(makeText("Même URL / jeton que Réglages → Sync sur Baobab desktop.", 12f, false, "#5A6A5F"))
            // Both buttons are given the two fields themselves, so each reads whatever is typed at
            // click time; Envoyer uses kind 0 and Recevoir kind 1.
            sendButton.setOnClickListener(SyncClickListener(this, syncUrl, syncToken, 0))
            receiveButton.setOnClickListener(SyncClickListener(this, syncUrl, syncToken, 1))
            addSectionHeader(body, this, "Jeux")
            body.addView(makeLink("Acme Games (hors ligne)", MainMenuAction(this, 21)))
            addSectionHeader(body, this, "Baobab Near")
            body.addView(makeLink("Chat de proximité & amis", MainMenuAction(this, 22)))
            addSectionHeader(body, this, "Parité desktop")
            body.addView(
                makeText(
                    "Extensions Chromium, VPN, coffre avancé et QR Cloud restent sur macOS/Windows. " +
                        "Jeux hors ligne, hub, bibliothèque et deep links sont sur mobile.",
                    13f,
                    false,
                    "#5A6A5F"
                )
            )
            body.addView(makeLink("Télécharger le desktop", MainMenuAction(this, 23)))
            addSectionHeader(body, this, "À propos")
            // If the package lookup throws, the label falls back to the string '1.1'.
            val version = runCatching {
                packageManager.getPackageInfo(packageName, 0).versionName
            }.getOrDefault("1.1")
            body.addView(makeText("Baobab Browser", 15f, true, "#1C2820"))
            body.addView(makeText("Version mobile $version · ACME", 13f, false, "#5A6A5F"))
            body.addView(makeLink("Confidentialité", MainMenuAction(this, 18)))
            body.addView(makeLink("Suppression de compte / données (Play)", MainMenuAction(this, 19)))
            hubContent.removeAllViews()
            hubContent.addView(body)
        } else if (currentUrl.startsWith("baobab://library")) {
            // The chrome comes back as on every other page (a Near chat hides it).
            chromeBar.visibility = View.VISIBLE
            nearChatHost.visibility = View.GONE
            hubScroll.visibility = View.GONE
            webView.visibility = View.GONE
            // The library is shown as a dialog, not a page. The tab is reset to the new-tab URL
            // and the home page is rendered behind the dialog, so a later render shows home
            // instead of reopening it.
            showLibraryDialog()
            tabs[activeTabIndex].url = "baobab://newtab"
            renderHome()
            hubScroll.visibility = View.VISIBLE
        } else if (currentUrl.startsWith("baobab://jeux")) {
            chromeBar.visibility = View.VISIBLE
            nearChatHost.visibility = View.GONE
            webView.visibility = View.GONE
            hubScroll.visibility = View.VISIBLE
            renderGamesHub()
        } else if (currentUrl.startsWith("baobab://near")) {
            webView.visibility = View.GONE
            // Inside a chat, the chrome bar is hidden and the visibility of the hub and chat host
            // is left to NearHubScreen; on the peer list, the hub scroll is shown.
            val inChat = NearHubScreen.currentChatKey != null
            chromeBar.visibility = if (inChat) View.GONE else View.VISIBLE
            if (!inChat) {
                nearChatHost.visibility = View.GONE
                hubScroll.visibility = View.VISIBLE
            }
            renderNear()
        } else if (currentUrl.startsWith("baobab://qr")) {
            chromeBar.visibility = View.VISIBLE
            webView.visibility = View.GONE
            nearChatHost.visibility = View.GONE
            hubScroll.visibility = View.VISIBLE
            renderQr()
        } else if (currentUrl.startsWith("baobab://music")) {
            chromeBar.visibility = View.VISIBLE
            webView.visibility = View.GONE
            nearChatHost.visibility = View.GONE
            hubScroll.visibility = View.VISIBLE
            renderMusic()
        } else if (AppCatalog.isNewTabUrl(currentUrl)) {
            chromeBar.visibility = View.VISIBLE
            nearChatHost.visibility = View.GONE
            webView.visibility = View.GONE
            hubScroll.visibility = View.VISIBLE
            renderHome()
        } else {
            chromeBar.visibility = View.VISIBLE
            nearChatHost.visibility = View.GONE
            hubScroll.visibility = View.GONE
            webView.visibility = View.VISIBLE
            // Local game URL: fullscreen first, then the game whose slug appears in the URL starts
            // through openOfflineGame, which checks the pack. An unmatched local URL is loaded as
            // it is.
            if (GameCatalog.isLocalUrl(currentUrl)) {
                applyFullscreen(true)
                val port = gameServer.port
                if (currentUrl.startsWith("http://127.0.0.1:$port/") ||
                    currentUrl.startsWith("http://localhost:$port/") ||
                    GameCatalog.isLocalUrl(currentUrl)
                ) {
                    val game = GameCatalog.GAMES.firstOrNull { currentUrl.contains(GameCatalog.pathSlug(it)) }
                    if (game != null) {
                        openOfflineGame(game)
                    } else {
                        webView.loadUrl(currentUrl)
                    }
                } else {
                    webView.loadUrl(currentUrl)
                }
            } else if (webView.url != currentUrl) {
                if (findBar.visibility == View.VISIBLE) {
                    closeFindBar()
                }
                webView.loadUrl(currentUrl)
            }
        }
        // In fullscreen the address bar is hidden, so it is left untouched.
        if (!fullscreenActive) {
            addressBar.setText(AppCatalog.displayUrl(tabs[activeTabIndex].url))
        }
        updateNavButtons()
    }

    /**
     * Lists bookmarks, then at most 40 history entries, under two header rows, with a placeholder
     * row when either list is empty. The click handler receives the bookmark row list, while the
     * positions it is given count the header row and the history rows as well.
     */
    fun showLibraryDialog() {
        val items = if (bookmarks.isEmpty()) {
            listOf("(Aucun favori)")
        } else {
            bookmarks.map { bm -> "${bm.title}\n${bm.url}" }
        }
        val historyLines = if (history.isEmpty()) {
            listOf("(Aucun historique)")
        } else {
            history.take(40).map { entry -> "${entry.title}\n${entry.url}" }
        }
        androidx.appcompat.app.AlertDialog.Builder(this).apply {
            setTitle("Bibliothèque")
            setItems(
                (listOf("— Favoris —") + items + listOf("— Historique —") + historyLines).toTypedArray<CharSequence>(),
                DialogClickHandler(items, 0, this@MainActivity)
            )
            // The clear-history button goes to MenuClickListener kind 1.
            setNeutralButton("Effacer historique", MenuClickListener(this@MainActivity, 1))
            setNegativeButton("Fermer", null)
            show()
        }
    }

    /**
     * An empty full-width view whose height is dp converted with the display density; for example,
     * 12 dp at density 2.0 is 24 px.
     */
    fun makeSpacer(dp: Int): View {
        return View(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (dp * resources.displayMetrics.density).toInt()
            )
        }
    }

    /**
     * Turns Near on, creating the discovery and BLE managers on first use and reusing them
     * afterwards. Advertising starts only once per manager, guarded by its started flag.
     */
    fun startNear() {
        nearEnabled = true
        if (nearDiscovery == null) {
            nearDiscovery = NearbyManager(this, nearStore, NearStatusCallback(this))
        }
        if (nearBle == null) {
            nearBle = BleMeshManager(this, nearStore, MeshEventListener(this))
        }
        val router = nearDiscovery
        if (router != null && !router.started) {
            router.started = true
            router.startAdvertising()
        }
        // Discovery follows advertising after a short delay, also when the radar starts again after a stop.
        if (router != null && router.started && !router.discovering) {
                // The delayed call is posted on the manager's own handler, 450 ms after this
                // point.
                router.handler.postDelayed({ router.startDiscovery() }, 450L)
        }
        nearBle?.start()
        nearStatus = "Joignable + radar Nearby + BLE démarré"
        // The Near screen is re-rendered so it shows the new status at once.
        renderNear()
    }

    /**
     * Back is enabled when the WebView has history, or when a hub page sits over a WebView that
     * still holds an http(s) or local game page, so onBackPressed can return to it. Forward is
     * enabled only while the WebView is shown and can go forward.
     */
    fun updateNavButtons() {
        val backBtn = findViewById<ImageButton>(R.id.btnBack)
        val forwardBtn = findViewById<ImageButton>(R.id.btnForward)
        val onWeb = webView.visibility == View.VISIBLE
        val nonWebStart = !onWeb && isWebUrl(webView.url)
        backBtn.isEnabled = nonWebStart || webView.canGoBack()
        forwardBtn.isEnabled = onWeb && webView.canGoForward()
    }

    /**
     * Text with 8 raw pixels of vertical padding. color is parsed as a colour string on each call,
     * and an invalid string makes Color.parseColor throw.
     */
    fun makeText(text: String, size: Float, bold: Boolean, color: String): TextView {
        return TextView(this).apply {
            this.text = text
            textSize = size
            setTypeface(null, if (bold) Typeface.BOLD else Typeface.NORMAL)
            setTextColor(Color.parseColor(color))
            setPadding(0, 8, 0, 8)
        }
    }

    /**
     * Fixed titles for the internal sections. Local game URLs are checked before the generic
     * internal-scheme case. Web URLs keep the current tab's title, or 'Baobab' when there is no
     * active tab.
     */
    fun titleFor(url: String): String {
        return when {
            url.startsWith("baobab://settings") -> "Réglages"
            url.startsWith("baobab://library") -> "Bibliothèque"
            url.startsWith("baobab://jeux") -> "Jeux"
            url.startsWith("baobab://near") -> "Baobab Near"
            url.startsWith("baobab://qr") -> "QR Baobab"
            url.startsWith("baobab://music") -> "Musique"
            GameCatalog.isLocalUrl(url) -> "Jeu hors ligne"
            url.startsWith("baobab://") -> "Nouvel onglet"
            else -> tabs.getOrNull(activeTabIndex)?.title ?: "Baobab"
        }
    }

    /**
     * Back steps, first match wins: leave a fullscreen game for the games hub; if a hub page hides
     * a still-loaded web page, return the tab to that page; go back in WebView history; from a web
     * page with no history, open the new-tab page; otherwise use the default behaviour.
     */
    override fun onBackPressed() {
        if (fullscreenActive) {
            applyFullscreen(false)
            // With openInSection false, navigate rewrites the current tab instead of switching to
            // another tab on the games section.
            navigate("baobab://jeux", false)
            return
        }
        val currentUrl = webView.url
        if (webView.visibility != View.VISIBLE && isWebUrl(currentUrl)) {
            tabs[activeTabIndex].url = currentUrl ?: "baobab://newtab"
            renderPage()
            return
        }
        if (webView.canGoBack()) {
            webView.goBack()
            return
        }
        if (webView.visibility == View.VISIBLE) {
            navigate("baobab://newtab", true)
            return
        }
        super.onBackPressed()
    }

    /**
     * enableEdgeToEdge is called before super.onCreate, and the stores exist before
     * AppSetup.initialize and before any view is bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        nearStore = NearStore(this)
        qrStore = QrStore(filesDir)
        musicStore = MusicLibrary(this)
        AppSetup.initialize(this)

        // Show the cached inbox right away; a fresh copy is requested below.
        val cachedInbox = getSharedPreferences("baobab", MODE_PRIVATE).getString("baobab.afroInboxCache", null)
        if (cachedInbox != null) {
            try {
                // Any parse error is swallowed and the inbox state stays as it was; missing fields
                // come back as empty strings, false or 0 from the opt getters.
                val json = JSONObject(cachedInbox)
                val array = json.optJSONArray("messages") ?: JSONArray()
                val messages = ArrayList<MailItem>()
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i) ?: continue
                    val id = item.optString("id")
                    val subject = item.optString("subject")
                    val from = item.optString("from")
                    // A blank date or summary is stored as null.
                    val receivedAt = item.optString("receivedAt").takeUnless { it.isBlank() }
                    val isRead = item.optBoolean("isRead")
                    val summary = item.optString("summary").takeUnless { it.isBlank() }
                    val hasAttachments = item.optBoolean("hasAttachments")
                    messages.add(MailItem(id, subject, from, receivedAt, isRead, summary, hasAttachments))
                }
                // A cached list with messages counts as a signed-in account; an empty list counts
                // as signed in only if an access token is stored.
                val signedIn = if (messages.isEmpty()) {
                    !MailApi.getAccessToken(this).isNullOrBlank()
                } else {
                    true
                }
                val unread = json.optInt("unreadCount")
                val emailHint = json.optString("emailHint").takeUnless { it.isBlank() }
                // A missing or non-positive save time becomes null.
                val savedAt = json.optLong("at").takeIf { it > 0L }
                InboxManager.state = AccountState(signedIn, unread, emailHint, messages, null, null, true, savedAt)
                InboxManager.showUnreadNotification(this, InboxManager.state.unreadCount)
            } catch (_: Exception) {
            }
        }
        // A refresh is requested whether or not a cache existed, with no completion callback.
        InboxManager.refresh(this, null)
        // From Android 13, posting notifications needs a runtime permission; it is requested here
        // on each creation while it is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 9911)
        }

        rootLayout = findViewById(R.id.rootLayout)
        webView = findViewById(R.id.webView)
        hubScroll = findViewById(R.id.hubScroll)
        hubContent = findViewById(R.id.hubContent)
        nearChatHost = findViewById(R.id.nearChatHost)
        addressBar = findViewById(R.id.addressBar)
        progress = findViewById(R.id.progress)
        btnTabs = findViewById(R.id.btnTabs)
        privateBanner = findViewById(R.id.privateBanner)
        chromeBar = findViewById(R.id.chromeBar)
        findBar = findViewById(R.id.findBar)
        findInput = findViewById(R.id.findInput)
        btnExitGame = findViewById(R.id.btnExitGame)
        // Kind 7 is the insets listener. applyFullscreen and the picture-in-picture handler zero
        // the root padding and call requestApplyInsets to run it again.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, mediaPickCallback(this, 7))
        btnExitGame.setOnClickListener(MainMenuClickListener(this, 1))
        findViewById<Button>(R.id.btnFindOk).setOnClickListener(MainMenuClickListener(this, 2))
        findViewById<Button>(R.id.btnFindClose).setOnClickListener(MainMenuClickListener(this, 3))
        findInput.setOnEditorActionListener(EnterKeyListener(this, 0))

        gameCache = GameDownloader(this)
        val gamesRoot = gameCache.mirrorDir()
        val server = LocalHttpServer(gamesRoot)
        gameServer = server
        // Local server on loopback only, random free port.
        if (!server.started.get()) {
            // The backlog is 50 pending connections. The port the system picked is copied to
            // server.port before the accept loop starts, so game URLs built later use it.
            val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
            server.serverSocket = socket
            server.port = socket.localPort
            server.started.set(true)
            server.executor.execute { server.acceptLoop(socket) }
        }
        // Three path prefixes map onto the mirror directory and two of its subfolders.
        assetLoader = WebViewAssetLoader.Builder()
            .addPathHandler("/offline/", AssetWebResolver(gamesRoot))
            .addPathHandler("/jeu/", AssetWebResolver(File(gamesRoot, "jeu")))
            .addPathHandler("/cowry-ludo/", AssetWebResolver(File(gamesRoot, "cowry-ludo")))
            .build()

        val prefs = getSharedPreferences("baobab_browser", MODE_PRIVATE)
        // Defaults apply when nothing has been saved yet: the default engine key, with HTTPS-only
        // and tracker blocking both on.
        searchEngineId = prefs.getString("searchEngineId", "duckduckgo") ?: "duckduckgo"
        httpsOnly = prefs.getBoolean("httpsOnly", true)
        blockTrackers = prefs.getBoolean("blockTrackers", true)
        val savedBookmarks = getSharedPreferences("baobab_browser", MODE_PRIVATE).getString("bookmarks", "[]")
        // runCatching drops parse errors silently. A bad entry stops the loop but keeps the
        // entries read before it; if the array itself fails to parse, the list is left unchanged.
        runCatching {
            val array = JSONArray(savedBookmarks ?: "[]")
            bookmarks.clear()
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                bookmarks.add(Bookmark(item.getString("id"), item.getString("title"), item.getString("url")))
            }
        }
        val savedHistory = getSharedPreferences("baobab_browser", MODE_PRIVATE).getString("history", "[]")
        runCatching {
            val array = JSONArray(savedHistory ?: "[]")
            history.clear()
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                history.add(HistoryEntry(item.getString("id"), item.getString("title"), item.getString("url")))
            }
        }

        // Pages may run scripts, use DOM storage, open windows through the chrome client and play
        // media without a tap.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webViewClient = BaobabWebViewClient(this)
        webView.webChromeClient = ChromeClient(this)
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener(MainMenuClickListener(this, 4))
        findViewById<ImageButton>(R.id.btnForward).setOnClickListener(MainMenuClickListener(this, 5))
        findViewById<ImageButton>(R.id.btnReload).setOnClickListener(MainMenuClickListener(this, 6))
        btnTabs.setOnClickListener(MainMenuClickListener(this, 7))
        findViewById<ImageButton>(R.id.btnMenu).setOnClickListener(MainMenuClickListener(this, 8))
        addressBar.setOnEditorActionListener(EnterKeyListener(this, 1))
        handleIntent(intent)
        // navigate has rendered the page once (a local game starts once); the inbox dialog does not.
        if (intent.getBooleanExtra("baobab_open_afro", false)) renderPage()
        // The tab counter is set after the intent has had a chance to add a tab.
        updateTabCount()
    }

    /**
     * Teardown order: cancel the pending peer refresh, stop both Near managers, stop the executor
     * from taking new jobs, then mark the server stopped and close its socket. Socket errors are
     * swallowed so super.onDestroy always runs.
     */
    override fun onDestroy() {
        mainHandler.removeCallbacks(deferredTask)
        nearDiscovery?.stopAll()
        // The BLE radios (advertising, scan, GATT) belong to this activity too.
        nearBle?.stopAll()
        // Queued background jobs still run; the worker thread then ends with this activity.
        backgroundExecutor.shutdown()
        try {
            gameServer.started.set(false)
            try {
                gameServer.serverSocket?.close()
            } catch (_: Exception) {
            }
            gameServer.serverSocket = null
        } catch (_: Exception) {
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent current. renderPage runs after handleIntent so that the inbox
        // intent, which does not navigate, still refreshes the page.
        setIntent(intent)
        handleIntent(intent)
        renderPage()
    }

    override fun onPause() {
        // The pending peer refresh is dropped while paused; onResume posts it again.
        mainHandler.removeCallbacks(deferredTask)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Removing before posting keeps at most one deferredTask queued across quick resume
        // cycles. MainActivityTask kind 1 runs on a fresh thread on each resume.
        mainHandler.removeCallbacks(deferredTask)
        mainHandler.post(deferredTask)
        Thread(MainActivityTask(this, 1)).start()
    }

    /**
     * When the user leaves the app from a visible web page, outside fullscreen and
     * picture-in-picture, the page is asked whether a video is playing. A video counts as playing
     * when it is neither paused nor ended and its readyState is above 2. evaluateJavascript hands
     * the answer to ScriptResultCallback kind 1 as a JSON-encoded string, so it arrives as "1" or
     * "0" with quotes.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (isInPictureInPictureMode || fullscreenActive) return
        if (webView.visibility != View.VISIBLE) return
        // Asks the page whether a video is playing.
        webView.evaluateJavascript(
            """
            (function(){
              var vs = document.querySelectorAll('video');
              for (var i = 0; i < vs.length; i++) {
                var v = vs[i];
                if (!v.paused && !v.ended && v.readyState > 2) return '1';
              }
              return '0';
            })();
            """.trimIndent(),
            ScriptResultCallback(this, 1)
        )
    }

    /**
     * Find-in-page is allowed only on a visible web page that is not the new-tab page and not in
     * fullscreen.
     */
    fun canFindInPage(): Boolean {
        return !fullscreenActive && webView.visibility == View.VISIBLE && !AppCatalog.isNewTabUrl(tabs[activeTabIndex].url)
    }

    /**
     * Counts the app cache directory plus, inside the WebView data folder, every directory named
     * Cache (in any case) and every file ending in .cache.
     */
    fun cacheSize(): Long {
        var size = directorySize(cacheDir)
        val webViewDir = File(applicationInfo.dataDir, "app_webview")
        if (webViewDir.exists()) {
            webViewDir.walkTopDown()
                .filter { it.isDirectory && it.name.equals("Cache", ignoreCase = true) }
                .forEach { size += directorySize(it) }
            webViewDir.walkTopDown()
                .filter { it.isFile && it.name.endsWith(".cache", ignoreCase = true) }
                .forEach { size += it.length() }
        }
        return size
    }

    /**
     * Counts every file under the WebView data folder whose name starts with 'Cookies'; with no
     * such folder the result is 0.
     */
    fun cookiesSize(): Long {
        val webViewDir = File(applicationInfo.dataDir, "app_webview")
        if (!webViewDir.exists()) return 0
        var size = 0L
        webViewDir.walkTopDown()
            .filter { it.isFile && it.name.startsWith("Cookies") }
            .forEach { size += it.length() }
        return size
    }

    /**
     * Takes the larger of the saved JSON's UTF-8 byte length and a per-entry estimate of URL plus
     * title characters plus 48. Example: two entries with 20-character URLs and 10-character
     * titles give 2 × (30 + 48) = 156, which is used if the stored JSON is shorter.
     */
    fun historySize(): Long {
        val raw = getSharedPreferences(
            "baobab_browser",
            MODE_PRIVATE
        ).getString("history", "[]") ?: "[]"
        val jsonSize = raw.toByteArray(Charsets.UTF_8).size.toLong()
        val estimatedSize = history.sumOf { entry ->
            entry.url.length + entry.title.length + 48L
        }
        return maxOf(jsonSize, estimatedSize)
    }

    /**
     * Counts every WebView data file whose name does not start with 'Cookies' and whose path
     * contains no 'Cache' in any case, so it stays apart from what cookiesSize and the Cache
     * directories in cacheSize count.
     */
    fun siteDataSize(): Long {
        val webViewDir = File(applicationInfo.dataDir, "app_webview")
        if (!webViewDir.exists()) return 0
        var size = 0L
        webViewDir.walkTopDown()
            .filter { it.isFile }
            .filterNot { it.name.startsWith("Cookies") }
            .filterNot { it.path.contains("Cache", ignoreCase = true) }
            .forEach { size += it.length() }
        return size
    }
}

/**
 * MediaPickCallback (declared raw in Java) is at once the result callback of every launcher (Uri,
 * Map or Boolean results by kind) and the insets listener (kind 7); this hands it out as the typed
 * callback each registration expects.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> mediaPickCallback(activity: MainActivity, kind: Int): T = MediaPickCallback(activity, kind) as T

// The app classes this activity drives name some members differently; these map the names used
// above onto theirs.
private val HubUi.container: LinearLayout get() = hubContent
private fun HubUi.title(text: String, size: Float): TextView = makeHeading(text, size)
private fun HubUi.text(text: String): TextView = makeCaption(text)
private fun HubUi.button(text: String, onClick: Function0<*>): Button = makeButton(text, onClick)
private fun HubUi.input(text: String, hint: String): EditText = makeEditText(text, hint)
private fun HubUi.row(): LinearLayout = makeRow()
private fun HubUi.spacer(height: Int): View = makeSpacer(height)
private fun HubUi.colorRow(label: String, value: String, listener: QrColorSetter): Button = makeLabeledButton(label, value, listener)
private fun HubUi.saveStyle() = applyPendingStyle()
private val QrStyle.moduleColor: String get() = darkColor
private val QrStyle.backgroundColor: String get() = lightColor
private val QrStyle.logoScale: Double get() = logoSizeRatio
private val TaraReceipt.label: String get() = title
private val TaraReceipt.validUntil: Long get() = expiresAt
private val TaraReceipt.amount: Int get() = amountXaf
private val TaraReceipt.reference: String get() = id
private val TaraPaySession.amount: Int get() = amountXaf
private val TaraPaySession.qrTitle: String get() = title
private val TaraPaySession.instructions: String get() = message
private val TaraChannelLinks.whatsappUrl: String? get() = whatsapp
private val TaraChannelLinks.dikaloUrl: String? get() = dikalo
private val ChatItem.id: String get() = itemId
private val ChatItem.url: String get() = targetUrl

/**
 * items is untyped on CardViewFactory; the getter casts it back without checking the elements, so
 * a wrong element type fails only when a track is used.
 */
@Suppress("UNCHECKED_CAST")
private var CardViewFactory.tracks: List<MusicTrack>
    get() = items as List<MusicTrack>
    set(value) {
        items = value
    }
/**
 * loadPlaylists is cast without element checks; renderMusic relies on every element being a
 * MusicPlaylist.
 */
@Suppress("UNCHECKED_CAST")
private fun MusicLibrary.playlists(): List<MusicPlaylist> = loadPlaylists() as List<MusicPlaylist>

/** Accepts connections until the server is stopped; each one is served on the server's executor. */
private fun LocalHttpServer.acceptLoop(socket: ServerSocket) = DispatchRunnable(this, 9, socket).run()

/**
 * getPeers is cast the same way; refreshPeerNames reads userId, connected and displayName from
 * each element.
 */
@Suppress("UNCHECKED_CAST")
private fun NearbyManager.peers(): List<NearPeer> = getPeers() as List<NearPeer>

/**
 * Adapts a nullable Function0 to refreshInbox's callback; with null, as in onCreate, nothing runs
 * when the refresh completes.
 */
private fun InboxManager.refresh(context: Context, done: Function0<*>?) = refreshInbox(context) { done?.invoke() }
