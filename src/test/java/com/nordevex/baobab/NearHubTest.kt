package com.nordevex.baobab

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.nearby.NearMessaging
import app.ui.ApiTask
import app.ui.BleMeshManager
import app.ui.NearHubScreen
import app.ui.GroupCreateTask
import app.ui.MeshEventListener
import app.ui.NearGroup
import app.ui.NearStore
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Baobab Near hub and chat from baobab://near, with Near Cloud on the stand-in. A second user ("Bob")
 * is a second NearStore (own preferences and files) that uses the app's own Near Cloud client.
 */
@RunWith(RobolectricTestRunner::class)
class NearHubTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set in start and closed in stop after the activity. Its nearCloud gives the base URL and the
     * records the server kept, grouped by kind.
     */
    private lateinit var cloud: StandIns
    private lateinit var ctl: ActivityController<MainActivity>
    private lateinit var a: MainActivity
    /**
     * Alice's user id. It is read only after the activity is set up and idle, because it comes
     * from the activity's own store.
     */
    private lateinit var me: String
    /**
     * Bob's store wraps the application with preference names prefixed by "bob_" and a "bob"
     * folder under the files dir, which keeps his preferences and files apart from Alice's.
     */
    private lateinit var bob: NearStore
    private lateinit var bobId: String
    /**
     * A third user, Cat, with no store behind it. Cat is only ever added as a friend, a group
     * member and a forward target.
     */
    private val catId = "3c8d5a2f-0b4e-4d9f-9a32-1e6b7c8d9f0a"
    /**
     * Made on first use: 3000 bytes counting 0 to 255 and wrapping, since toByte keeps the low 8
     * bits (256 becomes 0). Tests hand this file to pickers and compare received copies byte for
     * byte.
     */
    private val photo by lazy { File(app.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) } }

    @Before
    fun start() {
        forgetFileProviderRoots()
        // NearHubScreen keeps these in static fields that outlive a test. They are cleared before
        // the activity is built, so each test starts on the hub with no chat, reply, search or
        // recording carried over.
        NearHubScreen.currentChatKey = null; NearHubScreen.currentPeerName = null; NearHubScreen.profileKey = null
        NearHubScreen.replyTarget = null; NearHubScreen.groups = emptyList(); NearHubScreen.stories = emptyList<Any>()
        NearHubScreen.presenceByKey = emptyMap<Any, Any>(); NearHubScreen.searchQuery = ""; NearHubScreen.recorder = null
        cloud = StandIns().configure(app)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS) // answered at first start
        // The network is online before the activity starts, so the first sends and syncs see the
        // internet capability. The offline test switches it off itself.
        internet(true)
        bob = NearStore(object : ContextWrapper(app) {
            override fun getSharedPreferences(name: String, mode: Int) = super.getSharedPreferences("bob_$name", mode)
            override fun getFilesDir() = File(super.getFilesDir(), "bob")
        })
        // Bob gets the same Near Cloud URL and the name "Bob". commit writes synchronously, so
        // loadProfile on the next line already reads them.
        bob.prefs.edit().putString("nearApiUrl", cloud.nearCloud.url()).putString("displayName", "Bob").commit()
        bobId = bob.loadProfile().userId
        // setup takes the activity through create, start and resume with the view intent. idle
        // then runs what those steps posted to the main thread.
        ctl = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("baobab://near"))).setup()
        a = ctl.get()
        idle()
        me = a.nearStore.loadProfile().userId
    }

    @After
    fun stop() {
        ctl.close()
        cloud.close()
    }

    /**
     * Runs every main-looper task that is due now, without moving the clock. Delayed tasks need
     * idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Replaces the active network's capabilities with a fresh set that holds INTERNET only when on
     * is true. When off, the network stays active but reports no internet.
     */
    private fun internet(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * cond is checked before every pause, so a condition that is already true returns at once.
     * Otherwise it sleeps 30 ms and drains the main looper, failing with "timed out: what" once 10
     * s of wall clock have passed.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(30)
            idle()
        }
    }

    /**
     * Lists the root first, then each child's subtree in child order. first and firstOrNull on
     * this list pick the earliest view in that order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** The shown text view starting with [text]; a redraw still under way gets up to 10 s. */
    private fun find(root: View, text: String): View {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Prefix match on shown TextViews, buttons included, so a label with a count such as
            // "Chat (1)" is found by "Chat". The first match in tree order wins.
            views(root).firstOrNull { it is TextView && it.isShown && it.text.toString().startsWith(text) }?.let { return it }
            // The failure message lists every text on screen, to show what was there instead.
            if (System.currentTimeMillis() > end) error("no '$text' in:\n" + texts(root))
            Thread.sleep(30)
            idle()
        }
    }

    /**
     * Clicks, then settles, because most clicks start background work whose results are posted
     * back to the main thread.
     */
    private fun click(root: View, text: String) {
        find(root, text).performClick()
        settle()
    }

    /** Lets the app's background tasks finish and runs what they posted to the main thread. */
    private fun settle() {
        // Loops while any other thread has a stack frame from a class under the app. package,
        // pausing 20 ms and draining the main looper each turn. After 10 s it stops waiting
        // without failing. The final idle runs what the last thread posted just before it ended.
        val end = System.currentTimeMillis() + 10_000
        do {
            Thread.sleep(20)
            idle()
        } while (System.currentTimeMillis() < end && Thread.getAllStackTraces().entries.any { (t, stack) ->
                t != Thread.currentThread() && stack.any { it.className.startsWith("app.") } })
        idle()
    }

    /** [text] is shown; a redraw still under way gets up to 10 s. */
    private fun shows(root: View, text: String) = waitFor("'$text' shown") { texts(root).contains(text) }

    private val hub get() = a.hubContent
    private val chat get() = a.nearChatHost
    /**
     * Matches the hint exactly on the first EditText in tree order. first throws if there is none.
     */
    private fun field(root: View, hint: String) = views(root).first { it is EditText && it.hint?.toString() == hint } as EditText
    /**
     * Text of the latest toast. It is null after ShadowToast.reset until a new toast is shown.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * EditTexts of the latest dialog, in tree order. addFriend counts on index 0 being the id
     * field and index 1 the name field.
     */
    private fun dialogFields() = views(dialog().window!!.decorView).filterIsInstance<EditText>()

    /**
     * Works with both the AppCompat and the platform AlertDialog, clicking list row i as if tapped
     * with position and id both equal to i. idle then runs what the click posted.
     */
    private fun choose(i: Int) {
        val d = dialog()
        ((d as? AlertDialog)?.listView ?: (d as android.app.AlertDialog).listView as ListView).performItemClick(null, i, i.toLong())
        idle()
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AppCompat AlertDialog,
     * then settles for the work that starts.
     */
    private fun confirm() {
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    /** Answers the picker the last click launched with a file, as the system picker would. */
    private fun pick(uri: Uri) {
        // Takes the oldest unanswered start-for-result request and answers it with RESULT_OK and
        // uri as its data. Each request is consumed, so consecutive picks answer consecutive
        // launches.
        val request = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    /**
     * With the default empty name the app calls the friend "Ami " plus the first six characters of
     * the id. The friend's chat then opens, which is why callers go back to the hub afterwards.
     */
    private fun addFriend(id: String, name: String = "") {
        click(hub, "Ajouter un ami par ID")
        dialogFields()[0].setText(id)
        dialogFields()[1].setText(name)
        confirm()
    }

    /** Leaves the chat once its background sync is over (its end redraws the chat it started from). */
    private fun backToHub() {
        settle()
        click(chat, "←")
    }

    private fun send(text: String) {
        field(chat, "Message…").setText(text)
        click(chat, "Envoyer")
    }

    /**
     * Returns the first record of that kind, in stored order, that matches cond, or null. With the
     * default cond this is simply the first record.
     */
    private fun onCloud(kind: String, cond: (JSONObject) -> Boolean = { true }) =
        cloud.nearCloud.stored(kind).firstOrNull(cond)

    /** Bob's device writes to Near Cloud directly (profile, presence, story, typing). */
    private fun bobPuts(method: String, path: String, json: JSONObject) {
        // Plain HTTP straight to the server, bypassing Bob's store, so only the server changes.
        // Reading responseCode sends the request, and the code must be 200.
        val c = URL(cloud.nearCloud.url() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.doOutput = true
        c.outputStream.use { it.write(json.toString().toByteArray()) }
        assertEquals(200, c.responseCode)
    }

    /** Bob writes to Alice with the app's client: queued, then the outbox is flushed to Near Cloud. */
    private fun bobSends(text: String) {
        // createOutgoingMessage queues the text in Bob's outbox, and loadConversations then
        // flushes it. The wait needs both the callback and the text among the server's messages.
        NearMessaging.createOutgoingMessage(bob, me, text)
        var done = false
        NearMessaging.loadConversations(app, bob) { done = true }
        waitFor("Bob's message posted") { done && onCloud("messages") { it.optString("text") == text } != null }
    }

    private fun syncNow() {
        // Reset first so the wait cannot match an older toast. The sync toast joins its send and
        // receive parts with " · ", for example "Rien à envoyer · 1 message(s) reçus".
        ShadowToast.reset()
        click(hub, "Synchroniser maintenant")
        waitFor("sync result") { toast()?.contains(" · ") == true }
    }

    @Test
    fun profileCardSavesPublishesAndKeepsAvatarAndGallery() {
        field(hub, "Nom affiché").setText("Alice")
        // The second EditText in tree order is the bio. Its surrounding spaces are trimmed on
        // save, as the bio assert shows.
        views(hub).filterIsInstance<EditText>()[1].setText("  Bonjour à tous  ")
        click(hub, "Enregistrer le profil")
        waitFor("save toast") { toast() != null }
        assertEquals("Profil enregistré & publié", toast())
        assertEquals("Bonjour à tous", a.nearStore.loadProfile().bio)
        // Saving also publishes, so the server's profile already carries the new name.
        assertEquals("Alice", onCloud("profiles")!!.getString("displayName"))

        click(hub, "Photo de profil")
        pick(Uri.fromFile(photo))
        // The avatar is a copy in the app's own storage that holds the picked bytes.
        assertTrue(File(a.nearStore.loadProfile().avatarPath!!).readBytes().contentEquals(photo.readBytes()))
        click(hub, "Ajouter une photo")
        pick(Uri.fromFile(photo))
        assertEquals(1, a.nearStore.loadProfile().galleryPaths.size)
        shows(hub, "Galerie (1/10)")

        click(hub, "Voir ma page profil")
        shows(hub, "Alice")
        // Cleared so the wait matches the publish toast, not the save toast that would otherwise
        // still be the latest.
        ShadowToast.reset()
        click(hub, "Publier mon profil")
        waitFor("publish toast") { toast() != null }
        assertEquals("Profil publié", toast())
        val published = onCloud("profiles")!!
        // Once published, the profile refers to its media by id: one for the avatar and one per
        // gallery photo.
        assertTrue(published.has("avatarMediaId"))
        assertEquals(1, published.getJSONArray("galleryMediaIds").length())
        click(hub, "←")

        click(hub, "Copier mon ID")
        assertEquals(me, a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("ID complet copié", toast())
        // "Suppr." deletes the only gallery photo, taking the counter back to 0/10.
        click(hub, "Suppr.")
        assertTrue(a.nearStore.loadProfile().galleryPaths.isEmpty())
        shows(hub, "Galerie (0/10)")
    }

    @Test
    fun friendsAreAddedByIdShownWithPresenceAndProfileAndRemoved() {
        addFriend("00000000-0000-0000-0000-000000000000") // no UUID version: not an id
        assertEquals("ID invalide — collez l’UUID complet", toast())
        addFriend(me)
        assertEquals("C’est votre propre ID", toast())
        // Spaces around the id are trimmed before it is stored. With no name given, the friend is
        // called "Ami " plus six characters, and his chat opens at once.
        addFriend("  $bobId ")
        assertEquals("Ami ${bobId.take(6)}", a.nearStore.loadFriends().single().displayName)
        assertEquals(bobId, NearHubScreen.currentChatKey)
        shows(chat, "Ami ${bobId.take(6)}")

        // Bob publishes his profile and presence straight to the server. Alice's hub shows them
        // only after the sync below.
        bobPuts("PUT", "/v1/profiles", JSONObject().put("userId", bobId).put("displayName", "Bob").put("bio", "Yaoundé"))
        bobPuts("PUT", "/v1/presence", JSONObject().put("userId", bobId).put("status", "online"))
        backToHub()
        syncNow() // ends with a refresh of the hub
        // A friend row shows the name, then the presence on a line of its own.
        shows(hub, "Ami ${bobId.take(6)}\nEn ligne")

        click(hub, "Ami ${bobId.take(6)}")
        // The public profile is fetched from the server, hence the wait for Bob's bio.
        waitFor("public profile") { texts(hub).contains("Yaoundé") }
        click(hub, "Chat")
        assertEquals("Bob", texts(chat).lines()[1]) // the chat is titled with the published name
        backToHub()
        // "×" on the friend row removes him from Alice's local friends.
        click(hub, "×")
        assertTrue(a.nearStore.loadFriends().isEmpty())
        shows(hub, "Aucun ami")
    }

    @Test
    fun textGoesOutThroughCloudAndReplyArrivesOnSynchroniserMaintenant() {
        addFriend(bobId, "Bob")
        // On a phone without Bluetooth the radio paths find no link, and the text goes by Internet.
        a.nearBle = BleMeshManager(object : ContextWrapper(a) {
            override fun getSystemService(name: String): Any? = if (name == Context.BLUETOOTH_SERVICE) null else super.getSystemService(name)
        }, a.nearStore, MeshEventListener(a))
        send("Salut Bob")
        // The toast gives both the message count and the channel used.
        waitFor("sent") { toast() == "1 message(s) envoyés (Internet)" }
        val mine = onCloud("messages")!!
        assertEquals(me, mine.getString("fromId"))
        assertEquals(bobId, mine.getString("toId"))
        var pulled = false
        // Bob pulls from the server into his own store. The wait needs the callback and also
        // Alice's text among his messages.
        NearMessaging.syncMessages(app, bob, false) { pulled = true }
        waitFor("Bob pulls") { pulled && bob.messagesFor(me).any { it.text == "Salut Bob" } }

        ApiTask(bob, arrayListOf(mine.getString("id")), cloud.nearCloud.url()).invoke()
        bobSends("Coucou Alice")
        backToHub()
        // A file under an older spelling of Bob's id (upper-case hex) merges into his conversation without losing it.
        File(a.nearStore.nearDir, "msg-${bobId.uppercase()}.json").writeText("[]")
        a.nearStore.reconcileAliases()
        // After reconcileAliases the empty upper-case file has been merged, and Bob's conversation
        // still holds only Alice's earlier text.
        assertEquals(listOf("Salut Bob"), a.nearStore.messagesFor(bobId).map { it.text })
        syncNow()
        // Nothing was queued to send, and Bob's one reply was received.
        assertEquals("Rien à envoyer · 1 message(s) reçus", toast())
        val nm = app.getSystemService(NotificationManager::class.java)
        assertEquals(1, shadowOf(nm).allNotifications.size)
        // Tapping the notification, which names no peer, opens the Near hub in its tab.
        ctl.newIntent(shadowOf(shadowOf(nm).allNotifications.single().contentIntent).savedIntent)
        settle()
        assertEquals("baobab://near", a.tabs[a.activeTabIndex].url)
        // The hub row shows Bob's name with one unread message.
        shows(hub, "Bob\n1 non lu")

        // The chat button carries the unread count in parentheses.
        click(hub, "Chat (1)")
        shows(chat, "Coucou Alice")
        shows(chat, "✓✓  Cloud")
        // Opening the chat clears the unread count and the notification, and a read receipt under
        // Alice's id reaches the server.
        assertEquals(0, a.nearStore.unreadCount(bobId))
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
        waitFor("read receipt") { onCloud("receipts") { it.getString("userId") == me } != null }
    }

    @Test
    fun photoAndVoiceNoteGoOutThroughCloudAndPlayOrOpen() {
        addFriend(bobId, "Bob")
        click(chat, "+")
        // A content URI under the app's FileProvider authority. registerInputStream makes the
        // shadow resolver serve the photo's bytes for it.
        val content = FileProvider.getUriForFile(app, "com.nordevex.baobab.fileprovider", photo)
        shadowOf(app.contentResolver).registerInputStream(content, photo.inputStream())
        pick(content)
        waitFor("photo posted") { onCloud("messages") { it.optString("kind") == "image" } != null }
        val image = onCloud("messages")!!
        assertEquals("image/jpeg", image.getString("mime"))
        // The server serves the uploaded media under the message's mediaId, identical to the
        // original file.
        assertTrue(URL(cloud.nearCloud.url() + "/v1/media/" + image.getString("mediaId")).readBytes().contentEquals(photo.readBytes()))
        var pulled = false
        NearMessaging.syncMessages(app, bob, false) { pulled = true }
        waitFor("Bob downloads the photo") { pulled }
        val received = File(bob.messagesFor(me).single { it.kind == "image" }.mediaLocalPath!!)
        assertTrue(received.readBytes().contentEquals(photo.readBytes()))
        // Waits for the chat to redraw with the photo's ImageView after the send.
        waitFor("chat reopened") { views(chat).any { it is ImageView } }
        views(chat).first { it is ImageView }.performClick()
        // Tapping the photo opens it with ACTION_VIEW on a content URI rather than a file URI.
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content", view.data!!.scheme)

        click(chat, "\uD83C\uDFA4")
        // The first tap only asks for the microphone permission.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Grants the permission, then reports the request as answered with 0, which is
        // PERMISSION_GRANTED, so recording can start.
        a.onRequestPermissionsResult(shadowOf(a).lastRequestedPermission.requestCode, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(0))
        idle()
        assertNotNull(NearHubScreen.recorder)
        NearHubScreen.recordFile.writeBytes(ByteArray(4000) { 7 }) // what the microphone recorded
        // Moves the recorded start time 3 s back so the note counts as 3 s long without waiting.
        NearHubScreen.recordStartMs -= 3000
        click(chat, "■")
        assertNull(NearHubScreen.recorder)
        waitFor("voice note posted") { onCloud("messages") { it.optString("kind") == "audio" } != null }
        waitFor("voice note sent") { toast() == "Média envoyé" }
        val voice = a.nearStore.messagesFor(bobId).single { it.kind == "audio" }
        // The media player is told this file lasts 3000 ms, which matches the "0:03" label tapped
        // next.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.mediaLocalPath), ShadowMediaPlayer.MediaInfo(3000, 0))
        click(chat, "\uD83C\uDFA4 0:03")
        // playingKey holds the id of the message being played, and stopping clears it.
        assertEquals(voice.id, NearHubScreen.playingKey)
        click(chat, "⏹ Arrêter")
        assertNull(NearHubScreen.playingKey)
    }

    @Test
    fun messageMenuRepliesReactsForwardsAndCopies() {
        var amis: NearGroup? = null
        // Bob creates the group "Amis" with Alice and Cat on the server first. The callback keeps
        // the group so the forward below can be matched by its id.
        GroupCreateTask(bob, arrayListOf(me, catId), "Amis", cloud.nearCloud.url()) { _, g -> amis = g }.invoke()
        addFriend(catId, "Cat")
        backToHub()
        addFriend(bobId, "Bob")
        send("Salut Bob")
        waitFor("sent") { onCloud("messages") != null }
        // Looked up again on every use, because each redraw replaces the bubble views. The bubble
        // is the text's parent, and it is the view that takes the long click.
        val bubble = { (find(chat, "Salut Bob").parent as View) }

        // Menu row 1 is reply. Rows 0, 2 and 3 below are react, forward and copy.
        bubble().performLongClick(); idle(); choose(1)
        // The reply banner names Alice by her default name, "Baobab" plus the first four
        // characters of her id, above the quoted text.
        shows(chat, "↩ Baobab ${me.take(4)}\nSalut Bob")
        send("Bien reçu ?")
        waitFor("reply posted") { onCloud("messages") { it.optString("replyToText") == "Salut Bob" } != null }

        // The first choose opens the reactions and the second picks the first emoji, which the
        // server records.
        bubble().performLongClick(); idle(); choose(0); choose(0)
        waitFor("reaction") { onCloud("reactions") != null }
        assertEquals("❤️", onCloud("reactions")!!.getString("emoji"))
        click(chat, "↻") // reload: pulls the thread
        shows(chat, "❤️ 1")

        bubble().performLongClick(); idle(); choose(2)
        choose(0) // groups are listed first: "Groupe · Amis", then the friends
        waitFor("forwarded to group") { onCloud("messages") { it.optString("groupId") == amis!!.id } != null }
        bubble().performLongClick(); idle(); choose(2)
        // Friends are listed after the one group, so Cat's row is one past his index among the
        // loaded friends.
        choose(1 + a.nearStore.loadFriends().indexOfFirst { it.userId == catId })
        waitFor("forwarded to Cat") { onCloud("messages") { it.optString("toId") == catId } != null }
        assertEquals("Salut Bob", onCloud("messages") { it.optString("toId") == catId }!!.getString("text"))

        bubble().performLongClick(); idle(); choose(3)
        assertEquals("Copié", toast())
        assertEquals("Salut Bob", a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun chatSearchDayHeaderTypingAndEmoji() {
        addFriend(bobId, "Bob")
        send("Salut Bob")
        send("On se voit demain")
        // "DEMAIN" finds "demain", so the search ignores case.
        field(chat, "Rechercher dans la conversation…").setText("DEMAIN")
        idle()
        shows(chat, "On se voit demain")
        assertFalse(texts(chat), texts(chat).contains("Salut Bob"))
        click(chat, "×")
        shows(chat, "Salut Bob")
        // The header shows the day and its message count. Tapping it folds the day, and "▸"
        // unfolds it.
        click(chat, "▾  Aujourd’hui  ·  2")
        assertFalse(texts(chat), texts(chat).contains("Salut Bob"))
        click(chat, "▸")

        field(chat, "Message…").setText("j")
        // Moves the main clock 500 ms so the delayed typing report runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Reads the server's typing state for this pair of ids.
        val typing = { URL(cloud.nearCloud.url() + "/v1/typing?toId=$me&fromId=$bobId").readText() }
        waitFor("typing out") { typing().contains("true") }

        // The open chat keeps asking Near Cloud, so Bob's typing shows and clears with no ↻.
        val polled = { shown: Boolean ->
            waitFor("typing shown: $shown") {
                // Each try moves the clock 1300 ms so the open chat's periodic poll fires, then
                // settles while its request finishes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
                settle()
                texts(chat).contains("Bob écrit…") == shown
            }
        }
        polled(false)
        bobPuts("PUT", "/v1/typing", JSONObject().put("fromId", bobId).put("toId", me).put("typing", true))
        polled(true)
        bobPuts("PUT", "/v1/typing", JSONObject().put("fromId", bobId).put("toId", me).put("typing", false))
        polled(false)

        field(chat, "Message…").setText("j")
        click(chat, "☺")
        // Tapping an emoji in the picker appends it to the draft text.
        views(dialog().window!!.decorView).first { it is TextView && it.text.toString() == "\uD83D\uDD25" }.performClick()
        assertEquals("j\uD83D\uDD25", field(chat, "Message…").text.toString())
    }

    @Test
    fun groupNeedsTwoFriendsThenIsCreatedOnCloudAndChats() {
        addFriend(bobId, "Bob")
        backToHub()
        click(hub, "Créer un groupe")
        // With only Bob as a friend, the button refuses.
        assertEquals("Ajoutez au moins 2 amis", toast())
        addFriend(catId, "Cat")
        backToHub()
        click(hub, "Créer un groupe")
        // Two friends are ticked but no name is given, so creation is refused.
        choose(0); choose(1); confirm()
        assertEquals("Nom + 2 amis minimum", toast())
        click(hub, "Créer un groupe")
        dialogFields()[0].setText("Famille")
        choose(0); choose(1); confirm()
        waitFor("group created") { toast() == "Groupe créé" }
        val group = onCloud("groups")!!
        // The creator is a member along with both friends.
        assertEquals(setOf(me, bobId, catId), (0 until 3).map { group.getJSONArray("memberIds").getString(it) }.toSet())
        // Group chats are keyed "group:" plus the group id, and Bob's store uses the same key.
        assertEquals("group:" + group.getString("id"), NearHubScreen.currentChatKey)
        shows(chat, "Famille")

        send("Bonjour la famille")
        waitFor("group message") { onCloud("messages") { it.optString("groupId") == group.getString("id") } != null }
        var pulled = false
        NearMessaging.syncMessages(app, bob, false) { pulled = true }
        waitFor("Bob pulls") { pulled && bob.messagesFor("group:" + group.getString("id")).isNotEmpty() }
        backToHub()
        // The hub row shows the group name with its member count.
        click(hub, "Famille (3)")
        shows(chat, "Bonjour la famille")
    }

    @Test
    fun storiesArePublishedFromTheGalleryAndListed() {
        click(hub, "Publier story (dernière galerie)")
        assertEquals("Ajoutez d’abord une photo", toast())
        click(hub, "Publier une story (photo)")
        // The picked photo goes into the gallery, so the next click has a photo to publish.
        pick(Uri.fromFile(photo))
        click(hub, "Publier story (dernière galerie)")
        // Alice's story is listed under her default name.
        waitFor("story listed") { texts(hub).contains("Baobab ${me.take(4)} · Story") }
        assertEquals("Story publiée (24 h)", toast())
        assertEquals(me, onCloud("stories")!!.getString("userId"))

        addFriend(bobId, "Bob")
        bobPuts("POST", "/v1/stories", JSONObject().put("userId", bobId).put("mediaId", "m1").put("text", "Au marché"))
        backToHub()
        syncNow() // ends with a refresh of the hub
        shows(hub, "Bob · Au marché")
    }

    @Test
    fun nearCloudCardSavesUrlQueuesOnErrorAndFlushesThenPulls() {
        val url = cloud.nearCloud.url()
        addFriend(bobId, "Bob")
        internet(false)
        send("Tu es là ?")
        assertEquals("Hors ligne — lancez le scan BLE à 1–2 m", toast())
        // The bubble shows the message as queued for the cloud.
        shows(chat, "⏳ file  Cloud · file")
        internet(true)
        backToHub()
        // The URL field is found by its placeholder hint. Nothing listens at the address given, so
        // every request is refused.
        field(hub, "https://updates.example/near").setText("http://127.0.0.1:1")
        click(hub, "Sauver URL")
        assertEquals("URL enregistrée", toast())
        assertEquals("http://127.0.0.1:1", a.nearStore.getApiUrl())
        syncNow()
        assertEquals("Connection refused · Connection refused", toast())
        click(hub, "Chat")
        send("Allô ?")
        waitFor("cloud error") { toast() == "Connection refused — ou scan BLE à 1–2 m" }
        backToHub()

        // Switches back to the working server. "Sauver URL" must be clicked for the change to take
        // effect.
        field(hub, "https://updates.example/near").setText(url)
        click(hub, "Sauver URL")
        bobSends("Oui !")
        syncNow()
        // Both queued texts go out in one sync, and Bob's reply comes in.
        assertEquals("2 message(s) envoyés (Internet) · 1 message(s) reçus", toast())
        // The queued texts reach the server in the order they were sent.
        assertEquals(listOf("Tu es là ?", "Allô ?"), cloud.nearCloud.stored("messages").filter { it.optString("fromId") == me }.map { it.getString("text") })
    }
}
