/*
 * Sends authenticated GraphQL POST requests to the mail backend and keeps a JWT access token and a
 * refresh token under fixed keys in the private "baobab" preferences. postGraphql reads the access
 * token and calls refreshSession when the token is missing, too short or rejected; refreshSession
 * stores new tokens through saveTokens, so all three share those keys. Network methods block the
 * calling thread and report problems as FailResult values rather than exceptions. runInBackground
 * queues work on one worker thread.
 */
package app.ui

import android.content.Context
import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject
import androidx.activity.DispatchRunnable
import com.nordevex.baobab.MainActivity

/** Couche HTTPS de la messagerie : GraphQL, refresh JWT et lien compose web. */
internal object MailApi {

    /**
     * The base URL is read from a system property on every access, so a value set at runtime
     * applies to the next request. GRAPHQL, the refresh URL and the compose URL all derive from
     * it.
     */
    private val REST get() = System.getProperty("baobab.mailApiUrl", "https://nimbo.example")
    private val GRAPHQL get() = REST + "/graphql"
    private const val PREFS = "baobab"
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun getAccessToken(ctx: Context): String? =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString("baobab.afroAccessToken", null)

    /**
     * Returns OkResult with the "data" object, or a FailResult tagged "session", "api" or
     * "offline". A 401 or an auth-looking GraphQL error on the first attempt forces a refresh and
     * repeats the call once with isRetry true. On that second attempt the same condition gives a
     * "session" failure, so at most two requests are sent.
     */
    @JvmStatic
    fun postGraphql(
        ctx: Context,
        body: JSONObject,
        isRetry: Boolean,
    ): ApiResult {
        var token = getAccessToken(ctx)
        // Tokens shorter than 20 characters count as missing, and a forced refresh is tried before
        // giving up.
        if (token == null || token.isBlank() || token.length < 20) {
            refreshSession(ctx, force = true)
            token = getAccessToken(ctx)
        }
        if (token == null || token.isBlank() || token.length < 20) {
            return FailResult("session", "Session Nimbo.Mail expirée — reconnectez-vous.")
        }
        val url = URL(GRAPHQL)
        val con = url.openConnection() as HttpURLConnection
        return try {
            con.requestMethod = "POST"
            con.setRequestProperty("Content-Type", "application/json")
            con.setRequestProperty("Authorization", "Bearer $token")
            con.doOutput = true
            con.connectTimeout = 15000
            con.readTimeout = 15000
            con.outputStream.use { os -> os.write(body.toString().toByteArray(StandardCharsets.UTF_8)) }
            val code = con.responseCode
            if (code == 401 && !isRetry) {
                refreshSession(ctx, force = true)
                postGraphql(ctx, body, true)
            } else if (code == 401) {
                FailResult("session", "Session Nimbo.Mail expirée — reconnectez-vous.")
            } else if (code !in 200..299) {
                FailResult("api", "Messagerie indisponible ($code).")
            } else {
                val text = con.inputStream.bufferedReader().readText()
                val json = JSONObject(text)
                // An "errors" array alongside non-null "data" still counts as success. Only when
                // data is null does the first error's message become the failure text.
                if (json.has("errors") && json.isNull("data")) {
                    val errs = json.optJSONArray("errors")
                    val msg = errs?.optJSONObject(0)?.optString("message").orEmpty()
                    // The message is matched case-insensitively against auth words. For example,
                    // "JWT expired" matches and triggers the single refresh-and-retry.
                    if (!isRetry && Pattern.compile("unauth|jwt|token|expired|session", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE).matcher(msg).find()) {
                        refreshSession(ctx, force = true)
                        postGraphql(ctx, body, true)
                    } else if (Pattern.compile("unauth|jwt|token|expired|session", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE).matcher(msg).find()) {
                        FailResult("session", "Session Nimbo.Mail expirée — reconnectez-vous.")
                    } else {
                        FailResult("api", if (msg.isBlank()) "Erreur GraphQL." else msg)
                    }
                } else {
                    val data = json.optJSONObject("data")
                    if (data != null) OkResult(data) else FailResult("api", "Réponse vide.")
                }
            }
        } catch (e: Exception) {
            FailResult("offline", "Hors ligne — boîte en cache locale.")
        } finally {
            con.disconnect()
        }
    }

    /** Rafraîchit le jeton d'accès si forcé ou si le JWT expire dans les deux minutes. */
    @JvmStatic
    fun refreshSession(ctx: Context, force: Boolean) {
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val access = prefs.getString("baobab.afroAccessToken", null) ?: ""
        // Without force, a token longer than 20 characters is refreshed only if its payload says
        // it expires within the two-minute skew. Shorter or empty tokens go straight on to a
        // refresh.
        if (!force && access.length > 20) {
            val payload = access.split(".").getOrNull(1)
            val skew = 120_000L
            val expiringSoon = try {
                if (payload == null) false
                else {
                    // Converts base64url to standard base64 and restores the padding. A
                    // 22-character payload gets (4 - 22 % 4) % 4 = 2 "=" characters; a
                    // 24-character one gets none.
                    val b64 = payload.replace('-', '+').replace('_', '/')
                    val pad = (4 - b64.length % 4) % 4
                    val json = String(Base64.decode(b64 + "=".repeat(pad), Base64.DEFAULT), StandardCharsets.UTF_8)
                    val exp = JSONObject(json).optLong("exp", 0L)
                    // exp is in seconds, so it is scaled to milliseconds; with exp 1000 the token
                    // counts as expiring once the clock passes 880000 ms. A missing exp (0) or a
                    // decode error counts as not expiring, so no refresh is made.
                    exp > 0L && exp * 1000L < System.currentTimeMillis() + skew
                }
            } catch (e: Exception) {
                false
            }
            if (!expiringSoon) return
        }
        val refresh = prefs.getString("baobab.afroRefreshToken", null) ?: return
        val con = URL(REST + "/api/auth/refresh").openConnection() as HttpURLConnection
        try {
            con.requestMethod = "POST"
            con.setRequestProperty("Content-Type", "application/json")
            con.doOutput = true
            con.connectTimeout = 12000
            con.readTimeout = 12000
            con.outputStream.use { os ->
                os.write(JSONObject().put("refreshToken", refresh).toString().toByteArray(StandardCharsets.UTF_8))
            }
            val code = con.responseCode
            if (code in 200..299) {
                val json = JSONObject(con.inputStream.bufferedReader().readText())
                // Accepts the new token under "accessToken", or else "token". It is saved only if
                // longer than 20 characters, and the old refresh token is kept when the response
                // carries none.
                val newAccess = json.optString("accessToken").ifBlank { json.optString("token") }
                if (newAccess.length > 20) {
                    saveTokens(ctx, newAccess, json.optString("refreshToken").ifBlank { refresh })
                }
            }
        } catch (e: Exception) {
            // Échec réseau : les jetons enregistrés restent inchangés.
        } finally {
            con.disconnect()
        }
    }

    @JvmStatic
    fun saveTokens(ctx: Context, access: String, refresh: String?) {
        // The first apply is Kotlin's scope function, which adds the refresh token only when it is
        // non-null. The second is Editor.apply, which commits the edit asynchronously.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("baobab.afroAccessToken", access)
            .apply { if (refresh != null) putString("baobab.afroRefreshToken", refresh) }
            .apply()
    }

    @JvmStatic
    fun runInBackground(task: MailTask) {
        executor.execute { task() }
    }

    @JvmStatic
    fun buildComposeUrl(to: String?, cc: String?, subject: String?, body: String?): String {
        val parts = mutableListOf<String>()
        if (!to.isNullOrBlank()) parts.add("to=" + java.net.URLEncoder.encode(to, "UTF-8"))
        if (!cc.isNullOrBlank()) parts.add("cc=" + java.net.URLEncoder.encode(cc, "UTF-8"))
        if (!subject.isNullOrBlank()) parts.add("subject=" + java.net.URLEncoder.encode(subject, "UTF-8"))
        if (!body.isNullOrBlank()) {
            // Truncation happens before encoding, so the 3500 limit counts raw characters and the
            // encoded parameter can be several times longer.
            val truncated = body.take(3500)
            parts.add("body=" + java.net.URLEncoder.encode(truncated, "UTF-8"))
        }
        val qs = parts.joinToString("&")
        return if (qs.isEmpty()) REST + "/compose" else "$REST/compose?$qs"
    }

    /**
     * Turns a JSON value into display text, returning null for null, JSON null, blank strings and
     * empty results. Arrays are flattened recursively and joined with ", ", skipping null items.
     * Objects prefer "name <email>", then the email alone, then "address", then the name. Any
     * other value uses toString.
     */
    @JvmStatic
    fun toDisplayText(v: Any?): String? {
        if (v == null || v == JSONObject.NULL) return null
        if (v is String) return if (v.isBlank()) null else v
        if (v is JSONArray) {
            val out = mutableListOf<String>()
            for (i in 0 until v.length()) {
                val s = toDisplayText(v.opt(i))
                if (s != null) out.add(s)
            }
            val joined = out.joinToString(", ")
            return if (joined.isBlank()) null else joined
        }
        if (v is JSONObject) {
            val email = v.optString("email")
            val name = v.optString("name")
            if (!name.isBlank() && !email.isBlank()) return "$name <$email>"
            if (!email.isBlank()) return email
            val addr = v.optString("address")
            if (!addr.isBlank()) return addr
            if (!name.isBlank()) return name
            return null
        }
        return v.toString()
    }

    /** Preview dialog of one mail (title, body, Répondre / À tous / Messagerie). */
    @JvmStatic
    fun showMailPreviewDialog(act: MainActivity, preview: MailPreview) {
        DispatchRunnable(preview, 7, act).run()
    }

    /** Short toast with the failure message. */
    @JvmStatic
    fun showFailDialog(act: MainActivity, fail: FailResult) {
        DispatchRunnable(act, 6, fail).run()
    }
}
