/*
 * Fetches the current user's messages from the server, stores each one in the local NearStore
 * through NearMessaging, and reports counts via an ActionResult. The user id is normalized through
 * NameResolver before it becomes the query parameter, and the same normalized name is passed to
 * storeIncomingMessage. After the batch, aliases are reconciled. If notify is set and new messages
 * arrived, a notification is raised with the store's unread total. Everything runs blocking on the
 * caller's thread.
 */
package app.ui

import android.content.Context
import app.nearby.NearMessaging
import app.nearby.messaging.NotificationHelper
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Fetch messages and accumulate into local threads.
 */
internal class MessagePullTask(
    private val session: NearStore,
    private val baseUrl: String,
    private val callback: (ActionResult) -> Unit,
    private val notify: Boolean,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        try {
            val ownId = session.loadProfile().userId
            // Resolve our name, falling back to the lowercased user id.
            val myName = NameResolver.extractUuid(ownId) ?: ownId.lowercase()
            val userId = URLEncoder.encode(myName, "UTF-8")
            val conn = (URL("$baseUrl/v1/messages?userId=$userId").openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                setRequestProperty("Accept", "application/json")
                // "identity" asks the server for an uncompressed body, so readText receives plain
                // JSON text.
                setRequestProperty("Accept-Encoding", "identity")
                connectTimeout = 15_000
                readTimeout = 20_000
            }
            val code = conn.responseCode
            // A non-2xx status such as 503 reports "Erreur online (503)", and nothing is stored.
            if (code !in 200..299) {
                conn.disconnect()
                callback(ActionResult(false, "Erreur online ($code)"))
                return
            }

            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val arr = NearMessaging.parseMessageArray(body)
            var imported = 0
            var updated = 0
            for (i in 0 until arr.length()) {
                try {
                    // Non-object entries are skipped, and the per-item try keeps one bad message
                    // from aborting the rest of the batch.
                    val item = arr.optJSONObject(i) ?: continue
                    // A result of 1 counts as new and 2 as updated; any other result counts as
                    // neither.
                    when (NearMessaging.storeIncomingMessage(session, myName, baseUrl, item, null, false)) {
                        1 -> imported++
                        2 -> updated++
                    }
                } catch (_: Exception) { /* skip malformed item */ }
            }
            // Reconcile aliases once after the whole batch has been stored.
            session.reconcileAliases()
            val total = imported + updated
            // New messages take priority in the text: with 3 new and 5 updated, msg reads "3
            // message(s) reçus" while total is 8.
            val msg = when {
                imported > 0 -> "$imported message(s) reçus"
                updated > 0 -> "Fil à jour"
                else -> "À jour"
            }
            callback(ActionResult(true, msg, total))
            // Only new messages trigger a notification, and the unread total is read after alias
            // reconciliation.
            if (notify && imported > 0) {
                NotificationHelper.notifyIncoming(
                    context,
                    totalNew = imported,
                    unreadTotal = session.totalUnreadCount(),
                    null,
                    null,
                    null,
                )
            }
        } catch (e: Exception) {
            callback(ActionResult(false, e.message ?: "Échec pull"))
        }
    }

}
