/*
 * Tests the mail inbox of MainActivity. InboxManager holds an AccountState that lives for the
 * whole process, MailApi runs network calls on its own executor, and StandIns.mail is a server the
 * tests fill with deliver(). State outlives a single test, so resetInbox() waits for pending
 * MailApi work and then replaces it. Results arrive asynchronously across MailApi.executor and the
 * main looper, so checks poll through waitUntil(), which idles the main looper between tries.
 * Notifications are read by id from the shadowed NotificationManager, and inbox views from the
 * latest AlertDialog.
 */
package com.nordevex.baobab

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import app.ui.AccountState
import app.ui.InboxManager
import app.ui.MailApi
import app.ui.MailTask
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Afro.Email inbox: cached start, refresh, inbox dialog and card, mail preview and reply, sign-in. */
@RunWith(RobolectricTestRunner::class)
class MailTest {
    /**
     * JUnit builds a new instance per test, so every test gets its own servers. Only tests that
     * call configure point the app at them.
     */
    private val standIns = StandIns()
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use fetches the same "baobab" preferences file where the inbox cache and
     * tokens are kept.
     */
    private val mailPrefs get() = app.getSharedPreferences("baobab", Context.MODE_PRIVATE)
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun resetInbox() {
        // The inbox lives in an object shared by the tests of this JVM: let earlier refreshes end first.
        MailApi.executor.submit {}.get()
        // lastCount is reset along with the state, so the new-mail notification logic of one test
        // does not depend on counts reached by an earlier test.
        InboxManager.state = AccountState()
        InboxManager.lastCount = -1
    }

    @After
    fun stop() = standIns.close()

    private fun launch(intent: Intent = Intent()) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun waitUntil(what: String, done: () -> Boolean) {
        // Gives up after 10 seconds with an assertion that carries the label of what was awaited.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            // The sleep lets MailApi.executor progress, and idling then runs what it posted, so
            // the condition can see UI updates as well as state.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun notification(id: Int) =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    /**
     * Reads the standard android.text extra and gives null when no notification with that id
     * exists.
     */
    private fun notificationText(id: Int) = notification(id)?.extras?.getCharSequence("android.text")?.toString()

    /** The custom view of the open inbox dialog. */
    private fun inboxView(): View = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view

    /**
     * Picks the first view in viewsUnder's order that has a click listener and whose texts include
     * the given text. A container whose joined text matches can qualify as well.
     */
    private fun click(root: View, text: String) =
        viewsUnder(root).first { it.hasOnClickListeners() && texts(it).contains(text) }.performClick()

    private fun url() = activity.tabs[activity.activeTabIndex].url

    /**
     * True only when signed in with exactly count messages listed.
     */
    private fun signedInWith(count: Int) = InboxManager.state.signedIn && InboxManager.state.messages.size == count

    @Test
    fun startShowsCachedInboxAndBadgeAndAFailingServerKeepsIt() {
        standIns.configure(app)
        // The server is stopped after configure, so the settings point at it but every request
        // fails and the refresh ends as "offline".
        standIns.mail.stop()
        val cached = JSONArray()
            .put(JSONObject().put("id", "c1").put("subject", "Réunion").put("from", "Awa <awa@mail.example>").put("isRead", false))
            .put(JSONObject().put("id", "c2").put("subject", "Facture").put("from", "shop@mail.example").put("isRead", true))
        // The cache is written before launch. commit() writes synchronously, so the activity reads
        // it at start, and an unreadCount of 1 matches the single unread message c1.
        mailPrefs.edit().putString("baobab.afroInboxCache", JSONObject().put("emailHint", "ami@mail.example")
            .put("unreadCount", 1).put("messages", cached).put("at", 1000L).toString()).commit()
        launch()
        waitUntil("offline refresh") { InboxManager.state.syncError == "offline" }
        // The failed refresh keeps the cached messages in their cached order and marks the state
        // as coming from the cache.
        assertEquals(listOf("c1", "c2"), InboxManager.state.messages.map { it.mailId })
        assertTrue(InboxManager.state.fromCache)
        assertEquals("1 non lu", notificationText(4401))

        // Tapping the unread notification opens the inbox dialog.
        controller.newIntent(shadowOf(notification(4401)!!.contentIntent).savedIntent)
        waitUntil("dialog") { texts(inboxView()).contains("Hors ligne — boîte en cache locale.") }
        val shown = texts(inboxView())
        assertTrue(shown, shown.contains("ami@mail.example") && shown.contains("1 non lus"))
        // Unread rows start with "●" and show the sender's display name. A sender without a name
        // shows its bare address.
        assertTrue(shown, shown.contains("● Awa\nRéunion") && shown.contains("shop@mail.example\nFacture"))

        // Opening a mail while the server is down reports the failure (DispatchRunnable kind 6).
        ShadowToast.reset()
        click(inboxView(), "Réunion")
        waitUntil("fail toast") { ShadowToast.getTextOfLatestToast() == "Hors ligne — boîte en cache locale." }
    }

    @Test
    fun refreshFromMenuDialogUpdatesListAndNotifications() {
        standIns.configure(app)
        // Two of the three mails are delivered with true and unreadCount comes out as 1, so true
        // delivers a mail already read.
        standIns.mail.deliver("Awa <awa@mail.example>", "Réunion", "Demain 9h", true)
        standIns.mail.deliver("shop@mail.example", "Facture", "Votre facture", true)
        standIns.mail.deliver("Ali <ali@mail.example>", "Photos", "Les photos du week-end")
        launch()
        waitUntil("first refresh") { signedInWith(3) }
        assertEquals(1, InboxManager.state.unreadCount)
        // The state is set before the badge is posted: wait for the badge too.
        waitUntil("badge") { notificationText(4401) == "1 non lu" }
        // The first refresh after the reset posts no new-mail notification.
        assertNull(notification(4402))

        activity.findViewById<ImageButton>(R.id.btnMenu).performClick()
        val menu = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Item position 2 of the main menu's list, given as both position and id.
        menu.listView.performItemClick(null, 2, 2L) // "Messagerie (panneau)"
        val dialog = inboxView()
        waitUntil("dialog list") { texts(dialog).contains("● Ali\nPhotos") }

        // deliver returns the new mail's id, which the notification's intent must carry in
        // baobab_email_id.
        val koffi = standIns.mail.deliver("Koffi <koffi@mail.example>", "Nouvelle offre", "Bonjour")
        ShadowToast.reset()
        click(dialog, "Actualiser")
        waitUntil("refreshed") { ShadowToast.getTextOfLatestToast() == "Messagerie actualisée" }
        assertTrue(texts(dialog).contains("● Koffi\nNouvelle offre"))
        assertTrue(texts(dialog).contains("2 non lus"))
        // Ali and Koffi are now the two unread mails.
        waitUntil("badge") { notificationText(4401) == "2 non lus" }
        // The new-mail notification names the newest unread mail, not the older unread one.
        assertEquals("Koffi — Nouvelle offre", notificationText(4402))
        assertEquals(koffi, shadowOf(notification(4402)!!.contentIntent).savedIntent.getStringExtra("baobab_email_id"))

        // Once the user has read them all, the next new mail notifies again.
        InboxManager.state.messages.filter { !it.isRead }.forEach { MailTask(app, 0, it.mailId).invoke() }
        standIns.mail.deliver("Binta <binta@mail.example>", "Bienvenue", "Salut")
        click(dialog, "Actualiser")
        waitUntil("new mail after reading") { notificationText(4402) == "Binta — Bienvenue" }

        // A failing mail list keeps the inbox shown and cached, with the error.
        standIns.mail.unavailable = "GetEmails"
        click(dialog, "Actualiser")
        waitUntil("list error") { InboxManager.state.syncError == "api" }
        assertEquals(5, InboxManager.state.messages.size)
        // Waiting for the executor and then idling lets the dialog redraw after the error, and the
        // cached list must still be shown.
        MailApi.executor.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(dialog).contains("● Binta\nBienvenue"))
    }

    @Test
    fun openMailShowsPreviewMarksItReadAndReplyOpensCompose() {
        standIns.configure(app)
        standIns.mail.deliver("Awa <awa@mail.example>", "Réunion", "Rendez-vous demain à 9h.")
        // The baobab_open_afro extra opens the inbox dialog at launch.
        launch(Intent().putExtra("baobab_open_afro", true))
        val inbox = inboxView()
        waitUntil("list") { texts(inbox).contains("● Awa\nRéunion") }

        click(inbox, "Réunion")
        // The preview dialog has the title "Aperçu". Opening a mail marks it read, which brings
        // the unread count to 0 and removes the badge notification.
        waitUntil("preview") { ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).title == "Aperçu" && it.isShowing } }
        val preview = ShadowAlertDialog.getLatestAlertDialog()
        val text = shadowOf(preview).message.toString()
        assertTrue(text, text.startsWith("Réunion\nAwa <awa@mail.example>\n\nRendez-vous demain à 9h."))
        waitUntil("marked read") { InboxManager.state.messages.single().isRead }
        assertEquals(0, InboxManager.state.unreadCount)
        assertNull(notification(4401))

        preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Reply builds a compose URL with the sender's address, a subject prefixed with "Re: " and
        // a quoted body, form-encoded so that spaces become "+".
        val compose = standIns.mail.url() + "/compose?to=awa%40mail.example&subject=Re%3A+R%C3%A9union&body="
        assertTrue(url(), url().startsWith(compose))
        assertTrue(url(), url().contains("Awa+%3Cawa%40mail.example%3E+a+%C3%A9crit"))

        click(inbox, "Réunion")
        // A second preview is a new dialog. Its negative button loads the mailbox page in the tab.
        waitUntil("preview again") { ShadowAlertDialog.getLatestAlertDialog().let { it != preview && it.isShowing } }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://portal.example/mailbox", url())
    }

    @Test
    fun homeCardShowsInboxAndItsButtonsNavigate() {
        standIns.configure(app)
        standIns.mail.deliver("Ali <ali@mail.example>", "Photos", "Les photos")
        launch()
        waitUntil("refresh") { signedInWith(1) }
        click(activity.hubContent, "Messagerie pro souveraine")
        val card = inboxView()
        assertTrue(texts(card), texts(card).contains("ami@mail.example") && texts(card).contains("● Ali\nPhotos"))
        click(card, "Écrire")
        // Écrire opens compose on the mail server's URL, while Ouvrir la messagerie opens the
        // mailbox on another host.
        assertEquals(standIns.mail.url() + "/compose", url())
        click(card, "Ouvrir la messagerie")
        assertEquals("https://inbox.example/mailbox", url())
    }

    @Test
    fun signedOutCardSignsInWithTheTokensOfTheMailPage() {
        // configure is never called here, so the app starts with no tokens and the card shows the
        // signed-out state.
        standIns.mail.deliver("Ali <ali@mail.example>", "Photos", "Les photos")
        launch(Intent().putExtra("baobab_open_afro", true))
        val card = inboxView()
        waitUntil("signed out") { texts(card).contains("Non connecté") }
        // The page loads (the host runs the client's callbacks) and keeps its session; the app reads it back.
        val web = shadowOf(activity.webView)
        // Running the page-load callbacks lets the WebView client react to the loaded page. Later
        // the app asks the page for its session through evaluateJavascript, whose last callback is
        // answered below.
        web.performSuccessfulPageLoadClientCallbacks()
        click(card, "Se connecter")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://inbox.example/login", url())
        val tokens = standIns.mail.signIn()
        val session = JSONObject().put("token", tokens.getString("accessToken")).put("refresh", tokens.getString("refreshToken"))
        // JSONObject.quote wraps the session JSON as a string literal, the form in which
        // evaluateJavascript hands a string result to its callback.
        web.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(session.toString()))
        assertEquals(tokens.getString("accessToken"), mailPrefs.getString("baobab.afroAccessToken", null))
        waitUntil("signed in") { signedInWith(1) }
    }

    @Test
    fun expiredTokenIsRenewedAndARejectedSessionSignsOut() {
        standIns.configure(app)
        standIns.mail.deliver("Ali <ali@mail.example>", "Photos", "Les photos")
        launch()
        waitUntil("refresh") { signedInWith(1) }
        val old = mailPrefs.getString("baobab.afroAccessToken", null)
        // Once every issued access token is rejected, opening the inbox renews the token through
        // the refresh token and stores a different access token.
        standIns.mail.expireAccessTokens()
        controller.newIntent(Intent().putExtra("baobab_open_afro", true))
        waitUntil("renewed") { mailPrefs.getString("baobab.afroAccessToken", null) != old }
        // The renewal only has to finish on the executor. The refresh it triggers must then end
        // signed in with no sync error.
        MailApi.executor.submit {}.get()
        assertTrue(signedInWith(1) && InboxManager.state.syncError == null)

        standIns.mail.expireAccessTokens()
        // The server does not know this refresh token, so renewal fails, the app signs out and
        // both stored tokens are removed.
        mailPrefs.edit().putString("baobab.afroRefreshToken", "jeton-révoqué").commit()
        controller.newIntent(Intent().putExtra("baobab_open_afro", true))
        val card = inboxView()
        waitUntil("signed out") { texts(card).contains("Session Nimbo.Mail expirée — reconnectez-vous.") }
        assertTrue(texts(card).contains("Se connecter"))
        assertNull(mailPrefs.getString("baobab.afroAccessToken", null))
        assertNull(mailPrefs.getString("baobab.afroRefreshToken", null))
    }
}
