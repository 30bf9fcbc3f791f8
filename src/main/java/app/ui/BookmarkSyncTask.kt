/*
 * Builds a JSON payload from the bookmarks, the search settings and a per-device ID, then posts it
 * to a sync URL taken from shared preferences. The outcome is passed to the callback as an
 * OperationResult. Every path ends in exactly one call to the callback, including a missing URL
 * and any exception. The task is itself a no-argument function, so the caller decides which thread
 * runs the network call.
 */
package app.ui

import android.content.Context
import androidx.core.content.edit
import com.nordevex.baobab.MainActivity
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

internal class BookmarkSyncTask(
    private val context: MainActivity,
    private val searchEngine: String,
    private val bookmarks: List<Bookmark>,
    private val onResult: (OperationResult) -> Unit,
    private val httpsOnly: Boolean,
    private val blockTrackers: Boolean
) : () -> Unit {
    override fun invoke() {
        // This failure result is kept only when no sync URL is stored or the stored one is blank
        // after trimming.
        var result = OperationResult(false, "Configurez l’URL de sync EXAMPLECORP")
        val syncUrl = context.getSharedPreferences(
            "baobab_prefs", Context.MODE_PRIVATE
        ).getString("nordevexSyncUrl", "")?.trim().orEmpty()
        if (syncUrl.isNotEmpty()) {
            result = try {
                val payload = JSONObject()
                    .put("source", "baobab")
                    .put("payloadVersion", 2)
                    .put("profileId", "mobile")
                    .put("platform", "android")
                    .put(
                        "deviceId",
                        run {
                            val prefs = context.getSharedPreferences(
                                "baobab_prefs",
                                Context.MODE_PRIVATE
                            )
                            // The device ID is generated once and then persisted, so later syncs
                            // from this install reuse the same value.
                            var deviceId = prefs.getString("syncDeviceId", null)
                            if (deviceId.isNullOrBlank()) {
                                deviceId = UUID.randomUUID().toString()
                                // A blank stored ID is treated as missing and replaced.
                                prefs.edit { putString("syncDeviceId", deviceId) }
                            }
                            deviceId
                        }
                    )
                    .put("exportedAt", System.currentTimeMillis())
                val array = JSONArray()
                // Each bookmark's createdAt is the time of this export, not a stored creation
                // time, so every entry in one payload gets nearly the same value.
                bookmarks.forEach { bookmark ->
                    array.put(
                        JSONObject()
                            .put("id", bookmark.id)
                            .put("title", bookmark.title)
                            .put("url", bookmark.url)
                            .put("createdAt", System.currentTimeMillis())
                            .put("kind", "url")
                    )
                }
                payload.put("bookmarks", array)
                payload.put(
                    "settings",
                    JSONObject()
                        .put("searchEngine", searchEngine)
                        .put("httpsOnly", httpsOnly)
                        .put("blockTrackers", blockTrackers)
                )

                val connection = (URL(syncUrl).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    val token = context.getSharedPreferences(
                        "baobab_prefs", Context.MODE_PRIVATE
                    ).getString("nordevexSyncToken", "").orEmpty()
                    // The Authorization header is sent only when a non-blank token is stored.
                    if (token.isNotBlank()) {
                        setRequestProperty("Authorization", "Bearer $token")
                    }
                    doOutput = true
                    // Connecting may take up to 15 s and waiting for data up to 20 s; exceeding
                    // either throws and lands in the catch below.
                    connectTimeout = 15_000
                    readTimeout = 20_000
                    // Writing the body opens the connection; the stream is closed before the
                    // response is read.
                    outputStream.use { output ->
                        output.write(payload.toString().toByteArray(Charsets.UTF_8))
                    }
                }
                // Reading responseCode waits for the server's status line.
                val code = connection.responseCode
                connection.disconnect()
                // Any 2xx status counts as success, and the bookmark count goes into the result;
                // for example, 3 bookmarks with status 201 yields "Favoris envoyés (3)".
                if (code in 200..299) {
                    OperationResult(true, "Favoris envoyés (${bookmarks.size})", bookmarks.size)
                } else {
                    OperationResult(false, "Erreur sync ($code)")
                }
            } catch (e: Exception) {
                // Any exception becomes a failed result, using its message when there is one.
                OperationResult(false, e.message ?: "Échec sync")
            }
        }
        onResult(result)
    }
}
