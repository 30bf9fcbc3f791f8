/*
 * Performs one blocking HTTP call against baseUrl, chosen by the task code, and reports the
 * outcome through the callback. The object is itself a no-argument function, so whoever invokes it
 * decides the thread, and all network and file I/O happens inside invoke. Each branch first reads
 * the profile from the NearStore and then builds its request. The group branch hands back a List
 * of NearGroup, while the presence and profile branches hand back an ActionResult, which is why
 * the callback takes Any. Every branch ends in a callback call, and exceptions become an empty
 * list or a failed result.
 */
package app.ui

import app.nearby.NearMessaging
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Runs one of the presence, group list or profile publishing API requests. */
internal class ApiRequestTask(
    private val session: NearStore,
    private val baseUrl: String,
    private val callback: (Any) -> Unit,
    // 0 = send presence, 1 = load groups, anything else = publish profile
    private val task: Int = 1,
) : () -> Unit {
    override fun invoke() {
        when (task) {
            1 -> {
                try {
                    // The user id is URL-encoded so that characters such as spaces or & cannot
                    // break the query string.
                    val uid = URLEncoder.encode(session.loadProfile().userId, "UTF-8")
                    val conn = (URL("$baseUrl/v1/groups?userId=$uid").openConnection() as HttpURLConnection).apply {
                        requestMethod = "GET"
                        connectTimeout = 10_000
                        readTimeout = 12_000
                    }
                    val code = conn.responseCode
                    // Any non-2xx status, for example 404 or 500, yields an empty list, so a
                    // caller sees the same result as for a user with no groups.
                    if (code !in 200..299) {
                        callback(emptyList<NearGroup>())
                        return
                    }
                    val body = conn.inputStream.bufferedReader().use { it.readText() }
                    val arr = JSONArray(body)
                    val groups = ArrayList<NearGroup>()
                    // Every element must be a JSON object, because getJSONObject throws otherwise;
                    // the catch below then discards the whole list rather than skipping that one
                    // entry.
                    for (i in 0 until arr.length()) {
                        val o = arr.getJSONObject(i)
                        val ids = ArrayList<String>()
                        // A missing memberIds gives an empty id list, and the opt getters return
                        // "" or 0 for an absent id, name, createdBy or createdAt instead of
                        // throwing.
                        val mArr = o.optJSONArray("memberIds")
                        if (mArr != null) {
                            for (j in 0 until mArr.length()) {
                                ids.add(mArr.optString(j))
                            }
                        }
                        groups.add(
                            NearGroup(
                                o.optString("id"),
                                o.optString("name"),
                                ids,
                                o.optString("createdBy"),
                                o.optLong("createdAt"),
                            ),
                        )
                    }
                    callback(groups)
                } catch (_: Exception) {
                    // Timeouts (10 s connect, 12 s read), malformed JSON and profile errors all
                    // end here with an empty list.
                    callback(emptyList<NearGroup>())
                }
            }
            0 -> {
                try {
                    val profile = session.loadProfile()
                    val payload = JSONObject()
                        .put("userId", profile.userId)
                        .put("status", "online")
                    // Marks the user online with a PUT whose body holds userId and a fixed status,
                    // while the device token travels only in a header.
                    val conn = (URL("$baseUrl/v1/presence").openConnection() as HttpURLConnection).apply {
                        requestMethod = "PUT"
                        setRequestProperty("Content-Type", "application/json; charset=utf-8")
                        setRequestProperty("X-Near-Device-Token", session.getDeviceToken())
                        doOutput = true
                        connectTimeout = 8_000
                        readTimeout = 8_000
                    }
                    // The body has to be written before responseCode is read, because reading the
                    // status sends the request and the output stream can no longer be used after
                    // that.
                    conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
                    val code = conn.responseCode
                    conn.disconnect()
                    // On success the message is always the tag "presence", and only the exception
                    // path carries a real error text.
                    callback(ActionResult(code in 200..299, "presence"))
                } catch (e: Exception) {
                    callback(ActionResult(false, e.message ?: "presence"))
                }
            }
            else -> try {
                val profile = session.loadProfile()
                // The avatar is uploaded only when avatarPath is non-null and names an existing
                // regular file. Otherwise, or when the upload returns null, avatarId is null and
                // put drops the avatarMediaId key from the payload.
                val avatarId = profile.avatarPath?.let { path ->
                    val f = File(path as String)
                    if (f.isFile) {
                        NearMessaging.uploadMedia(baseUrl, f, "image/jpeg", "avatar.jpg", "image")
                    } else {
                        null
                    }
                }
                val galleryIds = mutableListOf<String>()
                // The index keeps each file's original position, so with paths [missing, b] the
                // file b uploads as g1.jpg. Missing files and null upload ids are dropped, so
                // galleryIds can be shorter than galleryPaths.
                profile.galleryPaths.forEachIndexed { index, path ->
                    val f = File(path as String)
                    if (!f.isFile) return@forEachIndexed
                    NearMessaging.uploadMedia(
                        baseUrl, f, "image/jpeg", "g$index.jpg", "image",
                    )?.let { galleryIds.add(it) }
                }
                // The device token is sent twice, once in the JSON body and once in the header.
                val payload = JSONObject()
                    .put("userId", profile.userId)
                    .put("displayName", profile.displayName)
                    .put("bio", profile.bio)
                    .put("avatarMediaId", avatarId)
                    .put("galleryMediaIds", JSONArray(galleryIds))
                    .put("deviceToken", session.getDeviceToken())
                val conn = (URL("$baseUrl/v1/profiles").openConnection() as HttpURLConnection).apply {
                    requestMethod = "PUT"
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    setRequestProperty("X-Near-Device-Token", session.getDeviceToken())
                    doOutput = true
                    // These timeouts are longer than in the other branches because the media
                    // uploads above can already have taken a while and the profile request follows
                    // them.
                    connectTimeout = 20_000
                    readTimeout = 60_000
                }
                conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
                val code = conn.responseCode
                conn.disconnect()
                // A rejected request such as 409 reports "Échec publication (409)"; media uploaded
                // above are not removed.
                if (code !in 200..299) {
                    callback(ActionResult(false, "Échec publication ($code)"))
                } else {
                    callback(ActionResult(true, "Profil publié"))
                }
            } catch (e: Exception) {
                callback(ActionResult(false, e.message ?: "Échec publication"))
            }
        }
    }
}
