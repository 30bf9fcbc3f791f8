/*
 * Posts either a story or a reaction to the server with one blocking request and reports an
 * ActionResult through the callback. The fields target and kind are read differently for each
 * task. For a story they are a file path and a MIME type: the file is first uploaded through
 * NearMessaging.uploadMedia, and the returned media id is then posted. For a reaction they are a
 * message id and an emoji, which are posted directly. Each path ends in a callback, and exceptions
 * become a failure message.
 */
package app.ui

import app.nearby.NearMessaging
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

internal class MediaPostTask(
    // File path for a story, message id for a reaction
    private val target: String,
    private val session: NearStore,
    private val baseUrl: String,
    private val callback: (ActionResult) -> Unit,
    // 0 = post story, anything else = post reaction
    private val task: Int = 0,
    // MIME type for a story, emoji for a reaction
    private val kind: String = "image/jpeg",
) : () -> Unit {
    override fun invoke() {
        when (task) {
            0 -> try {
                val file = File(target)
                // The MIME type decides the media category: "video/mp4" gives "video", and
                // anything else, including "image/png", gives "image".
                val type = if (kind.startsWith("video/")) "video" else "image"
                // The file's own name is used as the upload name, and the file's existence is not
                // checked before the upload.
                val mediaId = NearMessaging.uploadMedia(
                    baseUrl, file, kind, file.name, type,
                )
                // A null id means no media exists on the server, so the story request is never
                // sent.
                if (mediaId == null) {
                    callback(ActionResult(false, "Upload story échoué"))
                    return
                }
                // Stories are always posted with an empty caption.
                val payload = JSONObject()
                    .put("userId", session.loadProfile().userId)
                    .put("mediaId", mediaId)
                    .put("text", "")
                val conn = (URL("$baseUrl/v1/stories").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    setRequestProperty("X-Near-Device-Token", session.getDeviceToken())
                    doOutput = true
                    connectTimeout = 15_000
                    readTimeout = 20_000
                }
                // The body is written before responseCode is read, since reading the status sends
                // the request.
                conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
                val ok = conn.responseCode in 200..299
                conn.disconnect()
                callback(ActionResult(ok, if (ok) "Story publiée (24 h)" else "Échec story"))
            } catch (e: Exception) {
                callback(ActionResult(false, e.message ?: "Échec story"))
            }
            else -> try {
                val payload = JSONObject()
                    .put("messageId", target)
                    .put("userId", session.loadProfile().userId)
                    .put("emoji", kind)
                val conn = (URL("$baseUrl/v1/reactions").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    setRequestProperty("X-Near-Device-Token", session.getDeviceToken())
                    doOutput = true
                    connectTimeout = 10_000
                    readTimeout = 10_000
                }
                conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
                val ok = conn.responseCode in 200..299
                conn.disconnect()
                // Only a 2xx status counts as success, and a rejected reaction gives the bare
                // "Échec".
                callback(ActionResult(ok, if (ok) "Réaction OK" else "Échec"))
            } catch (e: Exception) {
                callback(ActionResult(false, e.message ?: "Échec"))
            }
        }
    }
}
