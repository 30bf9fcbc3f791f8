/*
 * Runs one of several app actions chosen by an integer task id, so each can be handed around as a
 * plain () -> Unit and run on a background thread or directly. Ids 0 to 2 talk to the mail GraphQL
 * service through MailApi. Id 1 syncs the inbox into the shared InboxManager state and its cache.
 * Id 2 loads one message for a preview dialog and then queues task 0, which marks that message
 * read on the server and locally. Id 3 pulls bookmarks and settings from a configured sync URL,
 * while ids 4 to 9 and the fallback act on screens, stores and styles. The private factories at
 * the end give the Java value classes named-argument constructors and copy().
 */
package app.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import com.nordevex.baobab.MainActivity
import androidx.core.app.NotificationCompat
import org.json.JSONArray
import kotlin.math.max
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * context and payload are untyped, and each branch casts them to the types its task needs, so a
 * pair that doesn't match the id throws ClassCastException when invoked.
 */
class MailTask(private val context: Any, private val taskId: Int, private val payload: Any?) : () -> Unit {
    /**
     * Builds task 3, the bookmark pull, with the callback as payload; task 3 casts that payload to
     * (PullResult) -> Unit.
     */
    constructor(activity: MainActivity, callback: ScreenCallbacks) : this(activity, 3, callback)

    override operator fun invoke() {
        when (taskId) {
        0 -> {
            // Task 0: context is any Context and payload is the mail id.
            val target = context as Context
            val emailId = payload as String

            // 1) Marque comme lu côté serveur (best-effort)
            val query = org.json.JSONObject()
                .put("query", "mutation MarkAsRead(\$emailId: ID!) { markAsRead(emailId: \$emailId) { id isRead } }")
                .put("variables", org.json.JSONObject().put("emailId", emailId))
            // Only an OkResult changes local state, so a failed call leaves the inbox, cache and
            // notification as they were.
            val res = MailApi.postGraphql(target.applicationContext, query, false)

            if (res is OkResult) {
                // 2) Marque le message comme lu localement et décrémente le compteur s’il était non lu
                val wasUnread = InboxManager.state.messages.any { it.mailId == emailId && !it.isRead }
                val updatedMessages = InboxManager.state.messages.map { m ->
                    if (m.mailId == emailId) m.copy(isRead = true) else m
                }

                InboxManager.state = InboxManager.state.copy(
                    unreadCount = if (wasUnread) max(0, InboxManager.state.unreadCount - 1) else InboxManager.state.unreadCount,
                    messages = updatedMessages,
                )
                // Sauvegarde le nouvel état
                InboxManager.saveInboxCache(target.applicationContext)
                // lastCount follows this local drop, so the next sync compares its count with the
                // count after this read.
                InboxManager.lastCount = InboxManager.state.unreadCount
                // Mise à jour UI notification
                InboxManager.showUnreadNotification(target.applicationContext, InboxManager.state.unreadCount)
            }
        }
        // Task 1: full inbox sync. payload is an optional () -> Unit, posted to the main looper
        // when the sync ends, on every path.
        1 -> {
            val ctx = (context as Context).applicationContext
            var token = MailApi.getAccessToken(ctx)
            // A missing access token alone doesn't stop the sync: if a refresh token is still
            // stored, the code goes on to refreshSession below.
            if (token.isNullOrBlank()) {
                val rt = ctx.getSharedPreferences("baobab", Context.MODE_PRIVATE)
                    .getString("baobab.afroRefreshToken", null)
                if (rt.isNullOrBlank()) {
                    // With no token of either kind, the state resets to the signed-out default
                    // with zero unread, the unread notification is updated with 0, and the
                    // callback still runs before returning.
                    InboxManager.state = AccountState()
                    InboxManager.showUnreadNotification(ctx, 0)
                    (payload as (() -> Unit)?)?.let { cb ->
                        Handler(ctx.mainLooper).post { cb() }
                    }
                    return
                }
            }

            // Captured before any network call, so the notification test compares the new count
            // with the count held before this sync.
            val previousUnread = InboxManager.state.unreadCount
            MailApi.refreshSession(ctx, false)

            val meQuery = org.json.JSONObject().put("query", "query GetMe { me { id email } }")
            val statsQuery = org.json.JSONObject()
                .put("query", "query GetEmailStats { emailStats { total unread inbox inboxUnread starred } }")
            val mailsQuery = org.json.JSONObject()
                .put(
                    "query",
                    "query GetEmails(\$folder: EmailFolder, \$limit: Int, \$offset: Int) {\n" +
                        "  emails(folder: \$folder, limit: \$limit, offset: \$offset) {\n" +
                        "    id subject from to receivedAt isRead summary attachments { id }\n" +
                        "  }\n" +
                        "}",
                )
                .put(
                    "variables",
                    org.json.JSONObject()
                        .put("folder", "INBOX")
                        .put("limit", 24)
                        .put("offset", 0),
                )

            // The three queries run one after another on this thread, and every result is kept and
            // combined below.
            val meRes = MailApi.postGraphql(ctx, meQuery, false)
            val statsResRaw = MailApi.postGraphql(ctx, statsQuery, false)
            val mailsRes = MailApi.postGraphql(ctx, mailsQuery, false)

            // Si les trois requêtes échouent, l’échec de « me » est conservé tel quel ; si seule la
            // liste échoue, son échec garde la boîte affichée et en cache
            val res = if (meRes is FailResult && statsResRaw is FailResult && mailsRes is FailResult) {
                meRes
            } else if (mailsRes is FailResult) {
                mailsRes
            } else {
                val messages = when (mailsRes) {
                    is OkResult -> {
                        // A missing emails array gives an empty list, and entries that aren't
                        // objects or have a blank id are dropped.
                        val arr = (mailsRes.data as JSONObject).optJSONArray("emails") ?: JSONArray()
                        val parsed = (0 until arr.length()).mapNotNull { idx ->
                            val obj = arr.optJSONObject(idx) ?: return@mapNotNull null
                            val mailId = obj.optString("id")
                            if (mailId.isBlank()) return@mapNotNull null
                            val attachments = obj.optJSONArray("attachments")
                            MailItem(
                                mailId = mailId,
                                subject = obj.optString("subject").ifBlank { "(sans objet)" },
                                sender = MailApi.toDisplayText(obj.opt("from")) ?: "Afro.Email",
                                receivedAt = obj.optString("receivedAt").takeIf { it.isNotBlank() },
                                isRead = obj.optBoolean("isRead", false),
                                summary = obj.optString("summary").takeIf { it.isNotBlank() },
                                hasAttachments = (attachments?.length() ?: 0) > 0,
                            )
                        }
                        // Sorts unread (false) before read, then by receivedAt compared as a
                        // string, ascending; a null receivedAt sorts first within its group.
                        parsed.sortedWith(compareBy<MailItem>({ it.isRead }, { it.receivedAt }))
                    }
                    else -> emptyList()
                }

                val stats = ((statsResRaw as? OkResult)?.data as? JSONObject)?.optJSONObject("emailStats")
                // optInt gives -1 when the key is missing, so each takeIf falls through:
                // inboxUnread wins, then unread, then the unread messages in the fetched page of
                // at most 24. Example: if stats failed and 5 of 24 fetched mails are unread, the
                // count is 5.
                val unreadCount = stats?.optInt("inboxUnread", -1)?.takeIf { it >= 0 }
                    ?: stats?.optInt("unread", -1)?.takeIf { it >= 0 }
                    ?: messages.count { !it.isRead }

                // A failed me query only loses the address, and the state below then keeps the
                // emailHint it already had.
                val emailHint = ((meRes as? OkResult)?.data as? JSONObject)?.optJSONObject("me")
                    ?.optString("email")?.takeIf { it.isNotBlank() }
                OkResult(Mailbox(emailHint, unreadCount, messages))
            }

            when (res) {
                is OkResult -> {
                    val snapshot = res.data as Mailbox
                    // A fresh state replaces the old one whole, so syncMessage goes back to its
                    // default null.
                    InboxManager.state = AccountState(
                        signedIn = true,
                        unreadCount = snapshot.unreadCount,
                        emailHint = snapshot.emailHint ?: InboxManager.state.emailHint,
                        messages = snapshot.messages,
                        syncError = null,
                        fromCache = false,
                        lastCheckedAt = System.currentTimeMillis(),
                    )
                    InboxManager.saveInboxCache(ctx)
                    val unreadCount = snapshot.unreadCount
                    // A notification is posted only when the count rose since the last sync and
                    // since the user's own count, and only after a first sync (lastCount -1) or from
                    // a nonzero count, so the first sync from zero posts nothing. With previous 2,
                    // lastCount 2 and new 5, diff is 3 and the text is "3 nouveaux messages (5 non
                    // lus)".
                    if (unreadCount > previousUnread && unreadCount > InboxManager.lastCount && (previousUnread > 0 || InboxManager.lastCount >= 0)) {
                        // Takes the last unread mail in the sort order above, the one whose
                        // receivedAt sorts highest: the newest.
                        val latest = snapshot.messages.lastOrNull { !it.isRead }
                        val diff = unreadCount - previousUnread
                        // With exactly one new mail and an unread message in the list, the text is
                        // that message's sender and subject. The middle branch covers one new mail
                        // when no unread message is listed.
                        val text = if (latest != null && diff == 1) {
                            // Drops every angle-bracket part, so "Name <addr>" becomes "Name"; an
                            // empty result leaves just the subject.
                            val cleanSender = latest.sender.replace(Regex("<[^>]+>"), "").trim()
                            val fromPart = if (cleanSender.isNotEmpty()) "$cleanSender — " else ""
                            fromPart + latest.subject
                        } else if (diff == 1) {
                            "1 nouveau message ($unreadCount non lu${if (unreadCount > 1) "s" else ""})"
                        } else {
                            "$diff nouveaux messages ($unreadCount non lus)"
                        }
                        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // The channel is created on the first notifying sync and reused
                        // afterwards.
                        if (nm.getNotificationChannel("afro_mail") == null) {
                            val ch = NotificationChannel(
                                "afro_mail",
                                "Afro.Email",
                                NotificationManager.IMPORTANCE_DEFAULT,
                            )
                            nm.createNotificationChannel(ch)
                        }
                        // SINGLE_TOP lets an instance already on top receive the intent. The
                        // extras carry an open flag and, when a newest unread message exists, its
                        // id.
                        val openIntent = Intent(ctx, MainActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                            putExtra("baobab_open_afro", true)
                            latest?.mailId?.let { putExtra("baobab_email_id", it) }
                        }
                        // The same number serves as request code and notification id.
                        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent,
                        // and notify with the same id replaces the previous mail notification
                        // instead of adding another.
                        val pi = PendingIntent.getActivity(
                            ctx, 4402, openIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                        )
                        val notif = NotificationCompat.Builder(ctx, "afro_mail")
                            .setSmallIcon(android.R.drawable.ic_dialog_email)
                            .setContentTitle("Afro.Email")
                            .setContentText(text)
                            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                            .setNumber(unreadCount)
                            .setContentIntent(pi)
                            .setAutoCancel(true)
                            .build()
                        nm.notify(4402, notif)
                    }
                    // lastCount follows the count, so after the count drops, the next new mail
                    // notifies again.
                    InboxManager.lastCount = snapshot.unreadCount
                }
                is FailResult -> {
                    // A session error deletes both stored tokens and builds a fresh signed-out
                    // state, dropping the messages and count along with the rest.
                    if (res.error == "session") {
                        ctx.getSharedPreferences("baobab", Context.MODE_PRIVATE).edit()
                            .remove("baobab.afroAccessToken")
                            .remove("baobab.afroRefreshToken")
                            .apply()
                        InboxManager.state = AccountState(
                            signedIn = false,
                            syncError = res.error,
                            syncMessage = res.message,
                            lastCheckedAt = System.currentTimeMillis(),
                        )
                    } else {
                        // Other errors keep the last messages and count; fromCache is true only
                        // when there are messages still shown from before the failure.
                        InboxManager.state = InboxManager.state.copy(
                            signedIn = true,
                            syncError = res.error,
                            syncMessage = res.message,
                            fromCache = InboxManager.state.messages.isNotEmpty(),
                            lastCheckedAt = System.currentTimeMillis(),
                        )
                    }
                }
            }
            // Met à jour la notification du compteur non lu
            InboxManager.showUnreadNotification(ctx, InboxManager.state.unreadCount)
            (payload as (() -> Unit)?)?.let { cb ->
                Handler(ctx.mainLooper).post { cb() }
            }
        }
        2 -> {
            // Task 2: context must be MainActivity and payload a message id.
            val activity = context as MainActivity
            val id = payload as String
            // The session is refreshed before the single-message query; its result is not checked
            // here.
            MailApi.refreshSession(activity, false)
            val query = org.json.JSONObject()
                .put(
                    "query",
                    "query GetEmailDraft(\$id: ID!) {\n" +
                        "  email(id: \$id) {\n" +
                        "    id subject from to cc receivedAt isRead summary bodyHtml bodyText\n" +
                        "    attachments { id filename contentType size }\n" +
                        "  }\n" +
                        "}",
                )
                .put("variables", org.json.JSONObject().put("id", id))
            val res = MailApi.postGraphql(activity, query, false)
            val parsed = when (res) {
                is OkResult -> {
                    val email = (res.data as org.json.JSONObject).optJSONObject("email")
                    if (email == null) {
                        // A null email field counts as not found even though the call itself
                        // succeeded.
                        FailResult("api", "Message introuvable.")
                    } else {
                        val attachments = mutableListOf<Attachment>()
                        val arr = email.optJSONArray("attachments") ?: JSONArray()
                        for (i in 0 until arr.length()) {
                            val obj = arr.optJSONObject(i) ?: continue
                            val aid = obj.optString("id")
                            if (aid.isBlank()) continue
                            // Attachments with a blank id are skipped, and size stays null when
                            // the key is absent, rather than 0.
                            attachments += Attachment(
                                id = aid,
                                filename = obj.optString("filename").takeIf { it.isNotBlank() },
                                size = if (obj.has("size")) obj.optInt("size") else null,
                            )
                        }
                        OkResult(
                            MailPreview(
                                id = email.optString("id"),
                                subject = email.optString("subject").ifBlank { "(sans objet)" },
                                from = MailApi.toDisplayText(email.opt("from")),
                                to = MailApi.toDisplayText(email.opt("to")),
                                cc = MailApi.toDisplayText(email.opt("cc")),
                                bodyHtml = email.optString("bodyHtml").takeIf { it.isNotBlank() },
                                bodyText = email.optString("bodyText").takeIf { it.isNotBlank() },
                                attachments = attachments,
                            ),
                        )
                    }
                }
                else -> res as FailResult
            }
            when (parsed) {
                is OkResult -> {
                    // Marking read happens only after a successful load, as a separate background
                    // task 0, so the dialog is shown without waiting for it.
                    val preview = parsed.data as MailPreview
                    // Marque lu en arrière-plan
                    MailApi.runInBackground(MailTask(activity, 0, id))
                    // Ouvre le détail dans un dialog
                    activity.runOnUiThread {
                        MailApi.showMailPreviewDialog(activity, preview)
                    }
                }
                is FailResult -> activity.runOnUiThread { MailApi.showFailDialog(activity, parsed) }
            }
        }
        // Task 3: reads the sync URL and token from baobab_prefs. It calls the callback exactly
        // once with a PullResult, directly on this thread, unlike task 1's posted callback.
        3 -> {
            val callback = payload as (PullResult) -> Unit
            val ctx = context as Context
            val prefs = ctx.getSharedPreferences("baobab_prefs", Context.MODE_PRIVATE)
            val base = (prefs.getString("nordevexSyncUrl", "") ?: "").trim()
            // A blank URL fails before any network access.
            val pull = if (base.isEmpty()) {
                PullResult(OperationResult(false, "Configurez l’URL de sync EXAMPLECO"), null, null, null, null)
            } else {
                try {
                    val pullConn = URL(base).openConnection() as HttpURLConnection
                    pullConn.requestMethod = "GET"
                    val bearer = ctx.getSharedPreferences("baobab_prefs", Context.MODE_PRIVATE)
                        .getString("nordevexSyncToken", "") ?: ""
                    // Without a stored token, the GET is sent with no Authorization header.
                    if (bearer.isNotBlank()) {
                        pullConn.setRequestProperty("Authorization", "Bearer $bearer")
                    }
                    pullConn.connectTimeout = 15000
                    pullConn.readTimeout = 20000
                    val code = pullConn.responseCode
                    // A non-2xx code is reported in the message, so 401 gives "Erreur sync (401)",
                    // and no body is read.
                    if (code !in 200..299) {
                        pullConn.disconnect()
                        PullResult(OperationResult(false, "Erreur sync ($code)"), null, null, null, null)
                    } else {
                        val body = pullConn.getInputStream().bufferedReader().use { it.readText() }
                        val root = org.json.JSONObject(body)
                        val bmArr = root.optJSONArray("bookmarks") ?: org.json.JSONArray()
                        val bookmarks = ArrayList<BookmarkDto>()
                        for (i in 0 until bmArr.length()) {
                            // getJSONObject throws on an entry that isn't an object, and the catch
                            // below then turns the whole pull into a failure.
                            val obj = bmArr.getJSONObject(i)
                            val url = obj.optString("url")
                            // Only urls starting with http are kept, which also admits https. A
                            // missing id becomes a random UUID, and a missing title falls back to
                            // the url.
                            if (!url.startsWith("http")) continue
                            bookmarks.add(
                                BookmarkDto(
                                    id = obj.optString("id", java.util.UUID.randomUUID().toString()),
                                    title = obj.optString("title", url),
                                    url = url,
                                ),
                            )
                        }
                        // searchEngine becomes null when blank; httpsOnly and blockTrackers stay
                        // null when their key is absent, rather than false.
                        val settings = root.optJSONObject("settings")
                        PullResult(
                            result = OperationResult(true, "${bookmarks.size} favoris reçus", bookmarks.size),
                            bookmarks = bookmarks,
                            searchEngine = settings?.optString("searchEngine")?.ifBlank { null },
                            httpsOnly = settings?.takeIf { it.has("httpsOnly") }?.optBoolean("httpsOnly"),
                            blockTrackers = settings?.takeIf { it.has("blockTrackers") }?.optBoolean("blockTrackers"),
                        )
                    }
                } catch (e: Exception) {
                    // Any exception, including a body that isn't JSON, becomes a failed result
                    // carrying its message or a default text.
                    PullResult(OperationResult(false, e.message ?: "Échec sync"), null, null, null, null)
                }
            }
            callback(pull)
        }
        // Tasks 4 and 5 open the url of a bookmark or a history entry in MainActivity, passing
        // true.
        4 -> {
            (context as MainActivity).navigate((payload as Bookmark).url, true)
        }
        5 -> {
            (context as MainActivity).navigate((payload as HistoryEntry).url, true)
        }
        6 -> {
            val factory = context as CardViewFactory
            // Plays the track through the factory's store, then calls onRefresh.
            factory.store.play(payload as MusicTrack)
            factory.onRefresh()
        }
        7 -> {
            val group = context as NearGroup
            // Selecting a group sets the shared chat key to group:<id> and the peer name, and
            // clears profileKey, before the screen passed as payload refreshes.
            NearHubScreen.currentChatKey = "group:${group.id}"
            NearHubScreen.currentPeerName = group.name
            NearHubScreen.profileKey = null
            val fragment = payload as NearHubScreen
            fragment.onRefresh()
        }
        8 -> {
            val fragment = context as NearHubScreen
            val store = fragment.store
            val path = payload as String
            val profile = store.loadProfile()
            val gallery = profile.galleryPaths
            // Removes every copy of the path from the loaded list and deletes the file, ignoring
            // any error, then saves the list. A file that can't be deleted is therefore still
            // removed from the gallery.
            gallery.removeAll { it == path }
            try { java.io.File(path).delete() } catch (ignored: Throwable) {}
            store.saveGallery(gallery)
            fragment.onRefresh()
        }
        9 -> {
            val options = arrayOf("Désactiver", "15 minutes", "30 minutes", "1 heure")
            val frag = context as NearHubScreen
            val prefs = payload as SharedPreferences
            AlertDialog.Builder(frag.activity)
                .setTitle("Mode notifications de proximité (fond)")
                .setItems(options) { _, which ->
                    val minutes = when (which) { 0 -> 0; 1 -> 15; 2 -> 30; else -> 60 }
                    prefs.edit()
                        .putBoolean("baobab.isNeo", which != 0)
                        .putInt("baobab.isLon", minutes)
                        .apply()
                    if (minutes > 0) {
                        NearbyBackgroundService.start(frag.activity, minutes)
                    } else {
                        NearbyBackgroundService.stop(frag.activity)
                    }
                    // The radar card shows the new setting.
                    frag.render()
                }
                .setNegativeButton("Annuler", null)
                .show()
        }
        else -> {
            // Any id not matched above lands here: context must be a Preset and payload an
            // ActivityHost. The current logo is read before the swap, so the preset changes the
            // other style fields but keeps the logo.
            val logoDataUrl = ActivityHost.defaultStyle.logoDataUrl
            ActivityHost.defaultStyle = (context as Preset).style.copy(logoDataUrl = logoDataUrl)
            val host = payload as ActivityHost
            host.applyPendingStyle()
            host.onRefresh()
        }
        }
    }
}

// Kotlin-side named-argument factories and copy() for the Java value classes this file builds.
// (The trailing `unused` parameter keeps each factory's signature apart from the Java constructor.)
private typealias MailItemNew = app.ui.MailItem
private typealias AccountStateNew = app.ui.AccountState
private typealias AttachmentNew = app.ui.Attachment
private typealias MailPreviewNew = app.ui.MailPreview
private typealias OperationResultNew = app.ui.OperationResult
private typealias PullResultNew = app.ui.PullResult
/**
 * Each factory forwards its arguments in declaration order to the Java constructor, so the order
 * here must match it.
 */
private fun MailItem(mailId: String, subject: String, sender: String, receivedAt: String?, isRead: Boolean, summary: String?, hasAttachments: Boolean, unused: Unit = Unit): MailItem =
    MailItemNew(mailId, subject, sender, receivedAt, isRead, summary, hasAttachments)

/**
 * Only isRead can be changed; every other field is carried over.
 */
private fun MailItem.copy(isRead: Boolean = this.isRead): MailItem =
    MailItemNew(mailId, subject, sender, receivedAt, isRead, summary, hasAttachments)

/**
 * The defaults describe a signed-out, empty state, which task 1 builds whenever it resets the
 * account.
 */
private fun AccountState(
    signedIn: Boolean = false,
    unreadCount: Int = 0,
    emailHint: String? = null,
    messages: List<MailItem> = emptyList(),
    syncError: String? = null,
    syncMessage: String? = null,
    fromCache: Boolean = false,
    lastCheckedAt: Long? = null,
    unused: Unit = Unit,
): AccountState = AccountStateNew(signedIn, unreadCount, emailHint, messages, syncError, syncMessage, fromCache, lastCheckedAt)

/**
 * messages is cast unchecked to List<MailItem>, which the suppression covers; the elements
 * themselves are not checked.
 */
@Suppress("UNCHECKED_CAST")
private fun AccountState.copy(
    signedIn: Boolean = this.signedIn,
    unreadCount: Int = this.unreadCount,
    emailHint: String? = this.emailHint,
    messages: List<MailItem> = this.messages as List<MailItem>,
    syncError: String? = this.syncError,
    syncMessage: String? = this.syncMessage,
    fromCache: Boolean = this.fromCache,
    lastCheckedAt: Long? = this.lastCheckedAt,
): AccountState = AccountStateNew(signedIn, unreadCount, emailHint, messages, syncError, syncMessage, fromCache, lastCheckedAt)

private fun Attachment(id: String, filename: String?, size: Int?, unused: Unit = Unit): Attachment = AttachmentNew(id, filename, size)

private fun MailPreview(id: String, subject: String, from: String?, to: String?, cc: String?, bodyHtml: String?, bodyText: String?, attachments: List<Attachment>, unused: Unit = Unit): MailPreview =
    MailPreviewNew(id, subject, from, to, cc, bodyHtml, bodyText, attachments)

/**
 * Unlike the other factories this one is internal, so code elsewhere in the module can build
 * results; count defaults to 0.
 */
internal fun OperationResult(ok: Boolean, message: String, count: Int = 0, unused: Unit = Unit): OperationResult = OperationResultNew(ok, message, count)

private fun PullResult(result: OperationResult, bookmarks: List<BookmarkDto>?, searchEngine: String?, httpsOnly: Boolean?, blockTrackers: Boolean?): PullResult =
    PullResultNew(result, bookmarks, searchEngine, httpsOnly, blockTrackers)

/** Background radar switch: the settings NearBackgroundService reads, then start or stop it. */
private object NearbyBackgroundService {
    fun start(ctx: Context, minutes: Int) {
        // The settings are written before the service is started, so enabled and the interval are
        // already stored when it runs.
        ctx.getSharedPreferences("baobab_near_background", Context.MODE_PRIVATE).edit()
            .putBoolean("enabled", true).putLong("interval_min", minutes.toLong()).apply()
        ctx.startForegroundService(Intent(ctx, com.nordevex.baobab.NearBackgroundService::class.java))
    }

    fun stop(ctx: Context) {
        // stop clears only enabled, so the last interval stays stored.
        ctx.getSharedPreferences("baobab_near_background", Context.MODE_PRIVATE).edit()
            .putBoolean("enabled", false).apply()
        ctx.stopService(Intent(ctx, com.nordevex.baobab.NearBackgroundService::class.java))
    }
}

/** Same style with another logo (mask 0x1F7FF keeps every other field). */
private fun QrStyle.copy(logoDataUrl: String?): QrStyle = QrStyle.copy(this, logoDataUrl, 0x1F7FF)
