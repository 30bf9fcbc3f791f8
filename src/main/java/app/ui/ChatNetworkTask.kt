/*
 * Runs one of several jobs picked by kind, and each branch casts the constructor's target,
 * baseUrl, extra and listener to different types. Kinds 0, 1 and 3 do blocking GET requests with
 * HttpURLConnection for stories, typing status and a message thread, and report through the
 * listener callback. Kind 2 sends queued outgoing messages after checking connectivity, uploading
 * local media first where needed. Kind 4 toggles an entry in NearHubScreen.collapsedDates and
 * reopens a chat. Any other kind shows an AlertDialog, which must run on the UI thread.
 */
package app.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.appcompat.app.AlertDialog
import app.ui.NearStory
import app.nearby.NearMessaging
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

// Background job; [kind] selects which of the network or UI tasks runs.
internal class ChatNetworkTask(
    private val target: Any?,
    private val baseUrl: String,
    private val extra: Any?,
    private val listener: Any?,
    private val kind: Int,
) : () -> Unit {
    /**
     * The casts in kinds 0 and 1 sit before their try blocks, and kind 2 has no try at all, so
     * arguments of the wrong type throw out of invoke instead of reaching the callback.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                val store = target as NearStore
                val storyFriendIds = extra as List<String>
                val onLoaded = listener as (Any?) -> Unit
                try {
                    val storyMyId = store.loadProfile().userId
                    // The linked set keeps the friends' order, adds the user's own id last and
                    // drops duplicates; friends [a, b, a] with own id b give "a,b".
                    val storyUsers = linkedSetOf<String>().apply {
                        addAll(storyFriendIds)
                        addAll(listOf(storyMyId))
                    }
                    // The whole comma-joined list is URL-encoded as one query value, so each comma
                    // is sent as %2C.
                    val storyConn = (URL(baseUrl + "/v1/stories?userIds=${java.net.URLEncoder.encode(storyUsers.joinToString(","), "UTF-8")}")
                        .openConnection() as HttpURLConnection).apply {
                        requestMethod = "GET"
                        connectTimeout = 12000
                        readTimeout = 15000
                    }
                    // A non-2xx status gives the same empty list as an exception, so the callback
                    // cannot tell a failure from having no stories.
                    if (storyConn.responseCode !in 200..299) {
                        storyConn.disconnect()
                        onLoaded(emptyList<NearStory>())
                        return
                    }
                    val storyBody = storyConn.inputStream.bufferedReader().use { it.readText() }
                    val storyArray = JSONArray(storyBody)
                    // The own profile entry is put last, so it overrides a friend entry with the
                    // same id.
                    val storyNameByUserId = buildMap {
                        store.loadFriends().forEach { put(it.userId, it.displayName) }
                        put(storyMyId, store.loadProfile().displayName)
                    }
                    onLoaded(
                        buildList {
                            // getJSONObject throws on a non-object element, and that empties the
                            // whole result through the catch below, not just the one entry.
                            for (i in 0 until storyArray.length()) {
                                val o = storyArray.getJSONObject(i)
                                // optString returns "" for a missing key, so a story without
                                // mediaId still gets a URL ending in "/v1/media/".
                                val mediaId = o.optString("mediaId")
                                add(
                                    NearStory(
                                        o.optString("id"),
                                        o.optString("userId"),
                                        mediaId,
                                        o.optString("text"),
                                        o.optLong("createdAt"),
                                        o.optLong("expiresAt"),
                                        baseUrl + "/v1/media/" + mediaId,
                                        storyNameByUserId[o.optString("userId")] ?: "Baobab",
                                    ),
                                )
                            }
                        },
                    )
                } catch (e: Exception) {
                    // Any failure, including bad JSON or a profile load error, is reported as an
                    // empty story list.
                    onLoaded(emptyList<NearStory>())
                }
            }

            // Typing poll. Its 4-second timeouts are much shorter than the other requests.
            1 -> {
                val typingPeerId = target as String
                val typingMyId = extra as String
                val onResult = listener as (Any?) -> Unit
                try {
                    val conn = (URL(
                        baseUrl + "/v1/typing?toId=${java.net.URLEncoder.encode(typingPeerId, "UTF-8")}&fromId=${java.net.URLEncoder.encode(typingMyId, "UTF-8")}",
                    )
                        .openConnection() as HttpURLConnection).apply {
                        requestMethod = "GET"
                        connectTimeout = 4000
                        readTimeout = 4000
                    }
                    val ok = conn.responseCode in 200..299
                    // A non-2xx status gives false without reading the body, and a body without a
                    // "typing" key also gives false.
                    val isTyping = if (ok) {
                        val body = conn.inputStream.bufferedReader().use { it.readText() }
                        JSONObject(body).optBoolean("typing", false)
                    } else false
                    conn.disconnect()
                    onResult(isTyping)
                } catch (e: Exception) {
                    // A network or parse failure counts as not typing.
                    onResult(false)
                }
            }

            2 -> {
                val store = target as NearStore
                val callback = listener as (Any?) -> Unit
                // The peer set is the friend ids plus the peer decoded from each msg-*.json file
                // in nearDir. If listFiles returns null, only the friends are used.
                val peers = store.loadFriends().map { it.userId }.toMutableSet()
                store.nearDir.listFiles()?.forEach { file ->
                    if (file.name.startsWith("msg-") && file.name.endsWith(".json")) {
                        peers.add(NearStore.peerFromFileName(file.name))
                    }
                }
                // The same message can be loaded under more than one peer key, so distinctBy keeps
                // only the first copy of each id before keeping the outgoing messages still
                // pending online.
                val pending = peers
                    .flatMap { store.loadMessages(it) }
                    .distinctBy { it.id }
                    .filter { it.pendingOnline && it.outgoing }
                // This check comes before the connectivity check, so an empty queue succeeds with
                // count 0 even when offline.
                if (pending.isEmpty()) {
                    callback(ActionResult(true, "Rien à envoyer", 0))
                    return
                }
                val appCtx = extra as Context
                val cm = appCtx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                // The device counts as online only if there is an active network and it has the
                // INTERNET capability. A missing ConnectivityManager counts as offline.
                val online = cm?.let {
                    val net = it.activeNetwork ?: return@let false
                    val caps = it.getNetworkCapabilities(net)
                    caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                } == true
                if (!online) {
                    callback(ActionResult(false, "Hors ligne — messages en file", 0))
                    return
                }
                // The sender id is the UUID extracted from the profile userId or, failing that,
                // the whole userId in lowercase. Kind 3 uses the same rule.
                val myId = NameResolver.extractUuid(store.loadProfile().userId) ?: store.loadProfile().userId.lowercase()
                var sent = 0
                var lastError: String? = null
                // Each message is handled on its own. return@forEach skips only the current
                // message and leaves its reason in lastError.
                pending.forEach { pendingMsg ->
                    var messageToSend = pendingMsg
                    // Only non-text messages without a server mediaId need an upload. If the local
                    // path is blank, the message is posted unchanged.
                    if (messageToSend.kind != "text" && messageToSend.mediaId.isNullOrBlank()) {
                        val local = messageToSend.mediaLocalPath
                        if (!local.isNullOrBlank()) {
                            val f = File(local)
                            if (!f.isFile) {
                                lastError = "Média local manquant"
                                return@forEach
                            }
                            val mime = messageToSend.mime ?: "application/octet-stream"
                            val name = messageToSend.fileName ?: f.name
                            val mediaId = NearMessaging.uploadMedia(baseUrl, f, mime, name, pendingMsg.kind)
                            if (mediaId == null) {
                                lastError = "Upload média en file"
                                return@forEach
                            }
                            // Every stored copy under the peer's keys is rewritten with the new
                            // mediaId, so a later run does not upload again even if the post below
                            // fails.
                            store.peerKeys(messageToSend.peerId).forEach { key ->
                                val list = store.loadMessages(key)
                                if (list.any { it.id == messageToSend.id }) {
                                    store.saveMessages(key, list.map { item ->
                                        if (item.id == messageToSend.id) NearMessage.copy(item, null, null, false, false, mediaId, null, null, null, 0xFFFDFF) else item
                                    })
                                }
                            }
                            // The in-memory copy gets the same change, so the post carries the
                            // uploaded mediaId.
                            messageToSend = NearMessage.copy(messageToSend, null, null, false, false, mediaId, null, null, null, 0xFFFDFF)
                        }
                    }
                    // A null return means the post succeeded. The message is then passed to
                    // markMessageRead and counted.
                    val err = NearMessaging.postMessage(baseUrl, myId, messageToSend, store.getDeviceToken())
                    if (err == null) {
                        store.markMessageRead(messageToSend.peerId, messageToSend.id)
                        sent++
                    } else {
                        lastError = err
                    }
                }
                // Example: 3 pending and 2 sent gives allOk false and "2 envoyé(s), 1 encore en
                // file". With 0 sent, the detail is the last error or the fallback text.
                val allOk = sent == pending.size
                val detail = when {
                    allOk && sent > 0 -> "$sent message(s) envoyés (Internet)"
                    sent > 0 -> "$sent envoyé(s), ${pending.size - sent} encore en file"
                    else -> lastError ?: "Échec envoi online"
                }
                callback(
                    ActionResult(
                        allOk,
                        detail,
                        sent,
                    ),
                )
            }

            // Thread sync for one peer. It fetches the messages between myId and syncPeerId and
            // stores each entry through NearMessaging.
            3 -> {
                val store = target as NearStore
                val syncPeerId = extra as String
                val callback = listener as (Any?) -> Unit
                try {
                    val myId = NameResolver.extractUuid(store.loadProfile().userId) ?: store.loadProfile().userId.lowercase()
                    val encodedMyId = java.net.URLEncoder.encode(myId, "UTF-8")
                    val encodedPeerId = java.net.URLEncoder.encode(syncPeerId, "UTF-8")
                    val conn = (URL("$baseUrl/v1/messages?userId=$encodedMyId&peerId=$encodedPeerId").openConnection() as HttpURLConnection).apply {
                        requestMethod = "GET"
                        setRequestProperty("Accept", "application/json")
                        // "identity" asks the server for an uncompressed body, which is then read
                        // as plain text.
                        setRequestProperty("Accept-Encoding", "identity")
                        connectTimeout = 15_000
                        readTimeout = 20_000
                    }
                    if (conn.responseCode !in 200..299) {
                        // The detail includes the HTTP status, for example "Erreur fil (404)".
                        callback(ActionResult(false, "Erreur fil (${conn.responseCode})"))
                        conn.disconnect()
                        return
                    }
                    val body = conn.inputStream.bufferedReader().use { it.readText() }
                    val arr = NearMessaging.parseMessageArray(body)
                    var added = 0
                    var failed = 0
                    // A result of 1 counts as added and 2 as failed. Other results, null entries
                    // and entries that throw are ignored.
                    for (i in 0 until arr.length()) {
                        try {
                            val obj = arr.optJSONObject(i) ?: continue
                            when (NearMessaging.storeIncomingMessage(store, myId, baseUrl, obj, syncPeerId, false)) {
                                1 -> added++
                                2 -> failed++
                            }
                        } catch (e: Exception) {
                            // A bad entry is skipped.
                        }
                    }
                    // Runs once, after all entries are stored.
                    store.reconcileAliases()
                    val detail = if (added > 0) "$added message(s) sync" else "Fil à jour"
                    // Reports success even when some entries failed. The count is added plus
                    // failed, but the text mentions only added: 0 added and 2 failed gives "Fil à
                    // jour" with count 2.
                    callback(ActionResult(true, detail, added + failed))
                } catch (e: Exception) {
                    callback(
                        ActionResult(
                            false,
                            e.message ?: "Échec fil",
                        ),
                    )
                }
            }

            // Here baseUrl carries a message id, extra a date key and listener a peer id, not a
            // URL and callback.
            4 -> {
                val fragment = target as NearHubScreen
                val messageId = baseUrl
                val dateKey = extra as String
                val peerId = listener as String
                // Toggles membership in collapsedDates, which is reached through the class and so
                // is shared by every screen instance.
                if (NearHubScreen.collapsedDates.contains(messageId)) NearHubScreen.collapsedDates.remove(messageId) else NearHubScreen.collapsedDates.add(messageId)
                // The chat is reopened with the date key and peer so it is shown again with the
                // toggled state.
                fragment.openChat(dateKey, peerId, false)
            }

            else -> {
                // Fallback for every other kind: baseUrl is the dialog title and extra the option
                // labels.
                val fragment = target as ActivityHost
                val title = baseUrl
                val options = extra as List<String>
                val callback = listener as (Any?) -> Unit
                val lastMessage = AlertDialog.Builder(fragment.activity)
                lastMessage.setTitle(title)
                // The same options list is handed to DialogClickHandler together with the
                // callback, so the labels shown match what the handler receives.
                lastMessage.setItems(options.toTypedArray<CharSequence>(), DialogClickHandler(options, callback))
                lastMessage.show()
            }
        }
    }
}
