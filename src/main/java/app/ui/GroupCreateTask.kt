/*
 * Runs one of two jobs as a function object: creating a group on the server (kind 0) or
 * downloading a message's media (kind 1). Both shapes share the private constructor's fields. Each
 * public constructor fixes kind and places its arguments where the matching branch casts them
 * back. The callback is stored as an untyped Function and cast to its real signature just before
 * use.
 */
package app.ui

import app.nearby.NearMessaging
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * The payload and callback fields are loosely typed so that one field set can hold both the
 * member-id list and the NearMessage shapes.
 */
class GroupCreateTask private constructor(
    private val kind: Int,
    private val session: NearStore,
    private val name: String,
    private val baseUrl: String,
    private val payload: Any,
    private val callback: Function<Unit>,
) : () -> Unit {

    constructor(
        session: NearStore,
        memberIds: ArrayList<String>,
        name: String,
        baseUrl: String,
        callback: (ActionResult, NearGroup?) -> Unit,
    ) : this(0, session, name, baseUrl, memberIds, callback)

    /**
     * For this kind, name holds the server URL and baseUrl the media id, the order in which
     * NearMessaging.downloadMedia takes them.
     */
    constructor(
        serverUrl: String,
        session: NearStore,
        mediaId: String,
        message: NearMessage,
        callback: (String?) -> Unit,
    ) : this(1, session, serverUrl, mediaId, message, callback)

    override fun invoke() {
        execute()
    }

    fun execute() {
        if (this.kind == 0) {
            this.createGroup()
        } else {
            this.downloadMedia()
        }
    }

    private fun createGroup() {
        @Suppress("UNCHECKED_CAST")
        val onResult = callback as (ActionResult, NearGroup?) -> Unit
        try {
            val creatorId = session.loadProfile().userId
            val creatorIds = listOf(creatorId)
            @Suppress("UNCHECKED_CAST")
            val invitedIds = payload as List<String>
            // The creator is appended and duplicates are removed, so invited [b, a] with creator a
            // gives [b, a].
            val memberIds = (invitedIds + creatorIds).distinct()
            val body =
                JSONObject().put("name", name)
                    .put("createdBy", creatorId)
                    .put("memberIds", JSONArray(memberIds))
            val conn = URL("$baseUrl/v1/groups").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // The device token header goes with the request body, as in the other task that posts
            // JSON.
            conn.setRequestProperty("X-Near-Device-Token", this.session.getDeviceToken())
            conn.doOutput = true
            conn.connectTimeout = 12000
            conn.readTimeout = 15000
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            // A non-2xx status ends with a failure result and a null group, without reading the
            // body.
            if (conn.responseCode !in 200..299) {
                onResult(ActionResult(false, "Échec groupe"), null)
                return
            }
            val text = conn.inputStream.bufferedReader().use { it.readText() }
            // The server reply must wrap the group object under the "group" key, and a reply
            // without it is reported as invalid.
            val group = JSONObject(text).optJSONObject("group")
            if (group == null) {
                onResult(ActionResult(false, "Réponse invalide"), null)
                return
            }
            val groupMemberIds = ArrayList<String>()
            val idArray = group.optJSONArray("memberIds")
            if (idArray != null) {
                val length = idArray.length()
                var i = 0
                while (i < length) {
                    // Member ids are copied in server order, and a missing array gives an empty
                    // list.
                    groupMemberIds.add(idArray.optString(i))
                    i++
                }
            }
            onResult(
                ActionResult(true, "Groupe créé"),
                NearGroup(
                    group.optString("id"),
                    group.optString("name"),
                    groupMemberIds,
                    group.optString("createdBy"),
                    group.optLong("createdAt")
                )
            )
        } catch (e: Exception) {
            // Network, parse and cast failures all end here with a null group.
            onResult(ActionResult(false, (e.message ?: "Échec")), null)
        }
    }

    private fun downloadMedia() {
        val message = payload as NearMessage
        val localPath = NearMessaging.downloadMedia(
            name,
            this.session,
            this.baseUrl,
            message.mime,
            message.fileName
        )
        // The stored local path changes only when the download returns a path, but the callback
        // gets the path or null either way.
        localPath?.let {
            this.session.updateMediaLocalPath(message.peerId, message.id, it)
        }
        @Suppress("UNCHECKED_CAST")
        (callback as (String?) -> Unit).invoke(localPath)
    }
}
