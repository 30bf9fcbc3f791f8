/*
 * Runs as a no-argument function that PUTs the current user's typing flag for one recipient to the
 * relay's typing endpoint, identifying the device by its stored token header.
 */
package app.ui

import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

// Sends the typing state to the relay; failures are ignored.
internal class TypingIndicatorTask(
    private val store: NearStore,
    private val toId: String,
    private val typing: Boolean,
    private val baseUrl: String,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        try {
            val body = JSONObject().put("fromId", store.loadProfile().userId).put("toId", toId).put("typing", typing)
            val conn = (URL(baseUrl + "/v1/typing").openConnection() as HttpURLConnection).apply {
                requestMethod = "PUT"; setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("X-Near-Device-Token", store.getDeviceToken()); doOutput = true; connectTimeout = 4000; readTimeout = 4000
            }
            // Reading responseCode makes the request complete. The connection is closed in every
            // case, and 4-second timeouts stop a slow relay from blocking the caller for long.
            try { conn.outputStream.use { it.write(body.toString().toByteArray()) }; conn.responseCode } finally { conn.disconnect() }
        } catch (_: Exception) {
        }
    }
}
