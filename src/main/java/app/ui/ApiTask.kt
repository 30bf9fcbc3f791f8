/*
 * Runs one of four background jobs as a plain function object, with kind picking the branch in
 * execute. The untyped data, baseUrl and target fields mean something different for each kind.
 * Kind 0 holds an id list and a presence callback, kind 1 a user id and a profile callback, and
 * kind 2 message ids and a NearStore. Any other kind holds a NearHubScreen and two EditText
 * fields. The network work uses HttpURLConnection synchronously on the calling thread, and the two
 * fetch kinds report their results and failures only through the callback they were given.
 */
package app.ui

import android.widget.EditText
import app.nearby.NearMessaging
import app.ui.NearPresence
import app.ui.NearHubScreen
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The kind value sets how every Any field is cast: 0 fetches presence, 1 fetches a profile, 2
 * sends receipts, and any other value saves the profile.
 */
class ApiTask(
    private val data: Any,
    private val baseUrl: Any,
    private val target: Any,
    private val kind: Int,
) : () -> Unit {

    /**
     * Puts the message ids in data and the store in target, matching the casts that sendReceipts
     * makes for kind 2.
     */
    constructor(store: NearStore, messageIds: ArrayList<String>, baseUrl: String) :
        this(messageIds, baseUrl, store, 2)

    /**
     * Puts the user id in data and the callback in target, matching the casts in fetchProfile.
     */
    constructor(baseUrl: String, userId: String, callback: (ActionResult, PublicProfile?) -> Unit) :
        this(userId, baseUrl, callback, 1)

    /**
     * Implementing invoke lets the task be passed wherever a () -> Unit is expected.
     */
    override fun invoke() {
        execute()
    }

    fun execute() {
        when (kind) {
            0 -> fetchPresence()
            1 -> fetchProfile()
            2 -> sendReceipts()
            else -> saveProfile()
        }
    }

    private fun fetchPresence() {
        @Suppress("UNCHECKED_CAST")
        val fn = target as (Map<String, NearPresence>) -> Unit
        val empty = emptyMap<String, NearPresence>()
        try {
            @Suppress("UNCHECKED_CAST")
            val ids = (data as List<String>).take(40).joinToString(",")
            val encoded = URLEncoder.encode(ids, "UTF-8")
            val conn = URL("$baseUrl/v1/presence?ids=$encoded").openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            // A non-2xx status is reported as an empty map, not as an error.
            if (conn.responseCode !in 200..299) { fn.invoke(empty); return }
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(body)
            val result = mutableMapOf<String, NearPresence>()
            val keys = json.keys()
            while (keys.hasNext()) {
                val uid = keys.next()
                // Entries whose value is not a JSON object are skipped, and a missing online or
                // lastSeen field becomes false or 0 through optBoolean and optLong.
                val obj = json.optJSONObject(uid) ?: continue
                result[uid] = NearPresence(obj.optBoolean("online"), obj.optLong("lastSeen"))
            }
            fn.invoke(result)
        } catch (_: Exception) {
            // A failed cast, connection or parse also ends in the empty map, so the caller still
            // gets a callback when the request fails.
            fn.invoke(empty)
        }
    }

    private fun fetchProfile() {
        @Suppress("UNCHECKED_CAST")
        val callback = target as (ActionResult, PublicProfile?) -> Unit
        try {
            val encodedId = URLEncoder.encode(data as String, "UTF-8")
            val conn = URL("$baseUrl/v1/profiles/$encodedId").openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 15000
            conn.readTimeout = 20000
            // A 404 gets its own message, apart from other non-2xx codes, and every failure passes
            // a null profile.
            if (conn.responseCode == 404) {
                callback(ActionResult(false, "Profil non publié"), null); return
            }
            if (conn.responseCode !in 200..299) {
                callback(ActionResult(false, "Erreur ${conn.responseCode}"), null); return
            }
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(body)
            // A blank or missing avatar id becomes null, so no media URL is built for it.
            val avatarId = json.optString("avatarMediaId").takeIf { it.isNotBlank() }
            val gallery = mutableListOf<String>()
            json.optJSONArray("galleryMediaIds")?.let { a ->
                for (i in 0 until a.length()) {
                    val id = a.optString(i)
                    // Each non-blank gallery id becomes a media URL under baseUrl, so ["a", "",
                    // "b"] yields two URLs.
                    if (id.isNotBlank()) gallery.add("$baseUrl/v1/media/$id")
                }
            }
            // Missing fields fall back as follows: userId to the requested id, displayName to a
            // fixed default and bio to an empty string.
            callback(
                ActionResult(true, "Profil chargé"),
                PublicProfile(
                    json.optString("userId", data as String),
                    json.optString("displayName", "Baobab"),
                    json.optString("bio", ""),
                    avatarId?.let { "$baseUrl/v1/media/$it" },
                    gallery,
                )
            )
        } catch (e: Exception) {
            // Uses the exception message when there is one, otherwise a generic failure text.
            callback(ActionResult(false, e.message ?: "Échec"), null)
        }
    }

    private fun sendReceipts() {
        try {
            @Suppress("UNCHECKED_CAST")
            val session = target as NearStore
            val body = JSONObject()
                .put("userId", session.loadProfile().userId)
                .put("messageIds", JSONArray(data as List<*>))
            val conn = URL("$baseUrl/v1/receipts").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // The device token from the store goes in a custom header alongside the JSON body.
            conn.setRequestProperty("X-Near-Device-Token", session.getDeviceToken())
            conn.doOutput = true
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            // Reading responseCode completes the request and waits for the reply, but the status
            // is not used and any exception is ignored.
            conn.responseCode
        } catch (_: Exception) {
        }
    }

    private fun saveProfile() {
        val screen = data as NearHubScreen
        val store = screen.store

        // For this kind, baseUrl and target hold the name and bio input fields.
        val name = (baseUrl as EditText).text.toString()
        val bio = (target as EditText).text.toString()

        val prefs = store.prefs
        // A blank name keeps the stored displayName, and the bio is trimmed and cut to 160
        // characters. createdAt is written back unchanged if present and set to now only when
        // absent.
        prefs.edit()
            .putString("displayName", name.trim().ifBlank { store.loadProfile().displayName })
            .putString("bio", bio.trim().take(160))
            .putLong("createdAt", prefs.getLong("createdAt", System.currentTimeMillis()))
            .apply()
        // Runs after apply(), which has already updated the in-memory preferences, so reads of the
        // same prefs see the new values.
        NearMessaging.publishProfile(screen.store, CardBuilder(screen, 8))
    }
}
