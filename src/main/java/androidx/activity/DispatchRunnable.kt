/*
 * A single Runnable that does one of many unrelated jobs, chosen by the integer kind it is built
 * with: target and payload are cast to whatever types that kind expects. Some kinds are small UI
 * or Bluetooth callbacks. Kinds 9 and 10 form a small local HTTP server for a served root folder:
 * 9 accepts connections and posts each socket back as kind 10, which answers one GET or HEAD
 * request. Kind 21 asks a checkout endpoint to renew a QR item, updates the repository and passes
 * the resulting pay session to the UI thread.
 */
package androidx.activity

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Toast
import com.nordevex.baobab.MainActivity
import app.ui.BleMeshManager
import app.ui.Bookmark
import app.ui.NearMessage
import app.ui.CloudCheckout as CheckoutResult
import app.ui.FailResult
import app.ui.OfflineHtmlRewriter
import app.ui.ActivityHost as HubUi
import app.ui.LocalHttpServer
import app.ui.MailPreview
import app.ui.MenuClickListener
import app.ui.NearbyManager
import app.ui.MimeTypes
import app.ui.NearHubScreen
import app.ui.OperationResult
import app.ui.QrPayResult as PaymentResult
import app.ui.TaraPending as PendingPayment
import app.ui.PullResult
import app.ui.QueuedBleWrite
import app.ui.ReplyDialogListener
import app.ui.ShowPaySessionRunnable
import app.ui.TaraChannelLinks
import app.ui.TaraPaySession
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale
import java.util.Random
import java.util.UUID
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.profileinstaller.ProfileInstaller

/**
 * target and payload carry no type of their own; each branch casts them, so a kind paired with the
 * wrong objects fails with ClassCastException when run.
 */
class DispatchRunnable(@JvmField val target: Any?, @JvmField val kind: Int, @JvmField val payload: Any?) : Runnable {
  override fun run() {
    when (kind) {
      0 -> {
        val activity = target as ComponentActivity
        val dispatcher = payload as OnBackPressedDispatcher
        // The observer only binds the dispatcher to the platform back-invoked dispatcher on
        // ON_CREATE and on API 33 or later; on older releases it does nothing.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_CREATE && Build.VERSION.SDK_INT >= 33) dispatcher.setOnBackInvokedDispatcher(activity.onBackInvokedDispatcher) })
      }
      1 -> {
        val executor = target as androidx.appcompat.app.SerialExecutor
        // The finally calls executor.scheduleNext() even when the task throws.
        try { (payload as Runnable).run() } finally { executor.scheduleNext() }
      }
      // Passes a fetched Typeface to the waiting font callback.
      2 -> (target as ResourcesCompat.FontCallback).onFontRetrieved(payload as Typeface)
      4 -> {
        // Logs the strict-mode violation with the fragment description, then rethrows the payload
        // so the thread that runs this dies.
        Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in ${target as String}", payload as Throwable)
        throw payload
      }
      5 -> {
        val context = payload as Context
        // From API 28 an async Handler is used, whose messages are not held back by
        // synchronization barriers on the main looper.
        val handler = if (Build.VERSION.SDK_INT >= 28) Handler.createAsync(Looper.getMainLooper()) else Handler(Looper.getMainLooper())
        val delay = Random().nextInt(1000)
        // The profile write starts between 5000 and 5999 ms later, on a new thread; for example, a
        // random value of 437 gives a delay of 5437 ms.
        handler.postDelayed({ Thread { ProfileInstaller.writeProfile(context) }.start() }, (delay + 5000).toLong())
      }
      6 -> Toast.makeText(target as MainActivity, (payload as FailResult).message, Toast.LENGTH_SHORT).show()
      7 -> {
        val msg = target as MailPreview
        val act = payload as MainActivity

        // Prefers non-blank plain text, then non-blank HTML converted to text, and otherwise a
        // fixed placeholder.
        val body = msg.bodyText?.takeIf { it.isNotBlank() } ?: msg.bodyHtml?.takeIf { it.isNotBlank() }?.let {
            Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT).toString()
        } ?: "Aperçu indisponible."

        val text = buildString {
            append(msg.subject)
            append("\n")
            msg.from?.let {
                append(it).append("\n\n")
            }
            append(body.take(2500)) // LIMITS PREVIEW TO 2500 CHARS
            
            if (msg.attachments.isNotEmpty()) {
                append("\n\nPièces jointes:\n")
                // An attachment with no file name is listed by its id.
                msg.attachments.forEach { a -> append("• ").append(a.filename ?: a.id).append("\n") }
            }
        }

        // The three buttons start a reply, a reply-to-all or the mail screen, chosen by the last
        // argument of each listener.
        AlertDialog.Builder(act)
            .setTitle("Aperçu")
            .setMessage(text)
            .setPositiveButton("Répondre", ReplyDialogListener(act, msg, 0))
            .setNeutralButton("À tous", ReplyDialogListener(act, msg, 1))
            .setNegativeButton("Messagerie", MenuClickListener(act, 0))
            .show()
      }
      // Runs the script in the WebView and ignores its result.
      8 -> (target as WebView).evaluateJavascript(payload as String, null)
      9 -> {
        val server = target as LocalHttpServer
        val ss = payload as ServerSocket
        // Loops until the server's started flag is cleared; closing the socket then makes accept
        // throw, and the catch leaves the loop.
        while (server.started.get()) {
          try {
            val sock = ss.accept()
            // Each connection is served on the server's executor as kind 10, so a slow client does
            // not block accepting.
            server.executor.execute(DispatchRunnable(server, 10, sock))
          } catch (e: Exception) {
            // An accept error while the server is still running is ignored and the loop keeps
            // accepting.
            if (!server.started.get()) break
          }
        }
      }
      10 -> {
        val server = target as LocalHttpServer
        val sock = payload as Socket
        val root = server.root
        // A client that stops sending is dropped after 15 seconds of waiting on a read.
        sock.soTimeout = 15000
        try {
          val input = BufferedReader(InputStreamReader(sock.getInputStream(), Charsets.UTF_8))
          // An empty connection, with no request line, is closed without a reply.
          val requestLine = input.readLine() ?: return finishSocket(sock)
          val parts = requestLine.split(" ")
          if (parts.size < 2 || (parts[0] != "GET" && parts[0] != "HEAD")) {
            val body = "Method not allowed".toByteArray()
            LocalHttpServer.writeResponse(sock.getOutputStream(), 405, "text/plain", body, body.size)
            return finishSocket(sock)
          }

          // Lit les en-têtes jusqu'à la ligne vide (pas de corps attendu en GET/HEAD).
          var header = input.readLine()
          while (header != null && header.isNotEmpty()) {
            header = input.readLine()
          }

          // Query and fragment are cut off before percent-decoding, so an encoded "?" or "#" in
          // the path stays part of the file name; a "+" stays a plus, as in any URL path.
          val rawPath = URLDecoder.decode(parts[1].substringBefore('?').substringBefore('#').replace("+", "%2B"), "UTF-8")
          var relPath = if (rawPath.startsWith("/")) rawPath.substring(1) else rawPath
          if (relPath.isEmpty() || relPath.endsWith("/")) {
            // A path that is empty or ends in a slash maps to an index page, so "/" serves
            // "index.html" and "/docs/" serves "docs/index.html".
            relPath = relPath.trimEnd('/').let { if (it.isEmpty()) "index.html" else "$it/index.html" }
          }

          var file = File(root, relPath).canonicalFile
          val rootCanonical = root.canonicalFile
          // Canonical paths resolve ".." and links, so a request that leaves the root gets 403;
          // the added separator stops a sibling folder such as "rootX" from passing as inside
          // "root".
          if (!file.path.startsWith(rootCanonical.path + File.separator) && file.path != rootCanonical.path) {
            val body = "Forbidden".toByteArray()
            LocalHttpServer.writeResponse(sock.getOutputStream(), 403, "text/plain", body, body.size)
            return finishSocket(sock)
          }
          if (!file.isFile) {
            val index = File(file, "index.html")
            // A directory requested without a trailing slash still serves its index.html when one
            // exists.
            if (index.isFile) file = index
          }
          if (!file.isFile) {
            val body = "Not found".toByteArray()
            LocalHttpServer.writeResponse(sock.getOutputStream(), 404, "text/plain", body, body.size)
            return finishSocket(sock)
          }

          val mime = MimeTypes.mimeFor(file.name)

          // Only HTML is read as text and rewritten; every other type is sent byte for byte.
          val bytes = if (mime == "text/html") {
            // Dossier de la page relatif à la racine servie (le nom du fichier servi est retiré).
            val subDir = relPath.removeSuffix(file.name).trim('/').ifEmpty {
              file.parentFile?.relativeTo(rootCanonical)?.path?.replace('\\', '/') ?: ""
            }
            val html = file.readText(Charsets.UTF_8)
            // Rewritten links point back at this server on its loopback address and port.
            val rewritten = OfflineHtmlRewriter.rewriteHtml(html, subDir.ifEmpty { null }, "http://127.0.0.1:${server.port}/", true)
            rewritten.toByteArray(Charsets.UTF_8)
          } else {
            file.readBytes()
          }

          if (parts[0] == "HEAD") {
            // HEAD gets the same status, type and length as GET, but an empty body.
            LocalHttpServer.writeResponse(sock.getOutputStream(), 200, mime, ByteArray(0), bytes.size)
            return finishSocket(sock)
          }
          LocalHttpServer.writeResponse(sock.getOutputStream(), 200, mime, bytes, bytes.size)
        } catch (_: Exception) {
          // Any failure while serving is answered with 500 if the socket can still be written; a
          // write error here is ignored.
          try {
            val body = "Error".toByteArray()
            LocalHttpServer.writeResponse(sock.getOutputStream(), 500, "text/plain", body, body.size)
          } catch (_: Exception) {
          }
        } finally {
          // The socket is closed here even after an early return that already closed it; closing a
          // closed Socket has no effect.
          finishSocket(sock)
        }
      }
      11 -> {
        val activity = target as MainActivity
        val updated = payload as Ref.IntRef
        Toast.makeText(activity, "${updated.element} pack(s) jeu mis à jour", Toast.LENGTH_SHORT).show()
        // The games hub is redrawn only when the active tab shows it, so other pages are left
        // alone.
        if (activity.tabs.getOrNull(activity.activeTabIndex)?.url?.startsWith("baobab://jeux") == true) {
          activity.renderGamesHub()
        }
      }
      12 -> (target as MainActivity).let { Toast.makeText(it, (payload as OperationResult).message, Toast.LENGTH_LONG).show() }
      13 -> {
        val activity = target as MainActivity
        val pull = payload as PullResult
        val result = pull.result
        Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show()
        val synced = pull.bookmarks
        if (result.ok && synced != null) {
            val current = activity.bookmarks
            // The map is keyed by URL and keeps the local order: a synced entry with a known URL
            // replaces it in place, and a new URL is appended. Example: local [A at u1, B at u2]
            // and synced [u2, u3] give [A, synced u2, u3].
            val merged = LinkedHashMap(current.associateBy { it.url })
            for (entry in synced) {
                merged[entry.url] = Bookmark(entry.id, entry.title, entry.url)
            }
            current.clear()
            current.addAll(merged.values)
            activity.saveBookmarks()
            // Each synced setting is applied only when the pull returned it; settings that are
            // null keep their local values.
            pull.searchEngine?.let { activity.searchEngineId = it }
            pull.httpsOnly?.let { activity.httpsOnly = it }
            pull.blockTrackers?.let { activity.blockTrackers = it }
            // Bookmarks and settings are saved only after a successful pull that carried a
            // bookmark list.
            activity.saveSettings()
        }
      }
      14 -> {
        val activity = target as MainActivity
        val images = payload as List<*>
        Toast.makeText(activity, "Galerie reçue (${images.size} photo(s))", Toast.LENGTH_SHORT).show()
        if (activity.tabs.getOrNull(activity.activeTabIndex)?.url?.startsWith("baobab://near") == true) {
            // The near screen is redrawn only when it is the active tab.
            activity.renderNear()
        }
      }
      15 -> {
        val manager = target as BleMeshManager
        manager.queue.offer(payload as QueuedBleWrite)
        // The write is queued again and the sending flag cleared before draining, so
        // drainWriteQueue can start the next write.
        manager.sending = false
        manager.drainWriteQueue()
      }
      16 -> (target as BleMeshManager).sendAck((payload as NearMessage).id)
      17 -> (target as BleMeshManager).sendAck(payload as String)
      18 -> (target as NearbyManager).retryAck((payload as NearMessage).id)
      19 -> {
        @Suppress("UNCHECKED_CAST")
        val snapshot = target as List<Any?>
        val hub = payload as NearHubScreen
        // The snapshot is stored in the screen's shared stories field before the refresh that
        // reads it.
        NearHubScreen.stories = snapshot
        hub.onRefresh()
      }
      20 -> (target as ImageView).setImageBitmap(payload as Bitmap)
      21 -> {
        val host = target as HubUi
        val itemId = payload as String
        // An unknown item id leaves the session null, and null is still passed on to
        // ShowPaySessionRunnable.
        val item = host.repository.qrCodes.find { it.itemId == itemId }
        val session = if (item == null) {
          null
        } else {
          val prefs = host.activity.getSharedPreferences("baobab_prefs", Context.MODE_PRIVATE)
          val token = prefs.getString("nordevexSyncToken", "") ?: ""
          // 1) Essai Afro (an Afro / sync) si jeton ; sinon Tara Money directe.
          val fromSync = if (token.isBlank()) {
            CheckoutResult(
              ok = false,
              message = "Ajoutez le jeton sync Afro dans Réglages pour confirmer automatiquement.",
            )
          } else {
            try {
              val body = JSONObject()
              body.put("qrId", item.itemId)
              body.put(
                "qr",
                JSONObject()
                  .put("id", item.itemId)
                  .put("title", item.title)
                  .put("targetUrl", item.targetUrl)
                  .put("ownerEmail", JSONObject.NULL)
                  .put("publicSlug", item.publicSlug)
                  .put("createdAt", item.createdAt)
                  .put("expiresAt", item.expiresAt)
                  .put("renewals", JSONArray())
                  .put("updatedAt", item.updatedAt),
              )
              // A system property can override the base of the checkout URL.
              val end = URL(System.getProperty("baobab.taraCheckoutUrl", "https://afro.example") + "/api/baobab/qr/renew/checkout").openConnection() as HttpURLConnection
              end.requestMethod = "POST"
              end.setRequestProperty("Content-Type", "application/json")
              end.setRequestProperty("Accept", "application/json")
              end.setRequestProperty("Authorization", "Bearer $token")
              end.doOutput = true
              end.connectTimeout = 15000
              end.readTimeout = 20000
              end.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
              val code = end.responseCode
              // Non-2xx replies are read from the error stream; a missing stream counts as an
              // empty JSON object.
              val stream = if (code in 200..299) end.inputStream else end.errorStream
              val responseText = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: "{}"
              val json = JSONObject(responseText)
              // The message falls back to the "error" field, then to a text holding the HTTP
              // status code.
              val message = json.optString("message").ifBlank {
                json.optString("error", "Tara ($code)")
              }
              if (code !in 200..299) {
                CheckoutResult(false, message)
              } else {
                val links = json.optJSONObject("links")
                val qrObj = json.optJSONObject("qr")
                CheckoutResult(
                  ok = true,
                  message = message,
                  url = json.optString("url").takeIf { it.isNotBlank() },
                  productId = json.optString("productId").takeIf { it.isNotBlank() },
                  admin = json.optBoolean("admin"),
                  expiresAt = if (qrObj != null && qrObj.has("expiresAt")) qrObj.optLong("expiresAt") else null,
                  links = TaraChannelLinks(
                    links?.optString("whatsapp")?.takeIf { it.isNotBlank() },
                    links?.optString("dikalo")?.takeIf { it.isNotBlank() },
                    links?.optString("web")?.takeIf { it.isNotBlank() },
                    links?.optString("sms")?.takeIf { it.isNotBlank() },
                  ),
                )
              }
            } catch (e: Exception) {
              // Network errors and reply bodies that are not valid JSON both end up here as a
              // failed result.
              CheckoutResult(false, e.message ?: "Échec Tara")
            }
          }

          val exp = fromSync.expiresAt
          // The admin path needs a successful reply, the admin flag and an expiry date from the
          // server.
          if (fromSync.ok && fromSync.admin && exp != null) {
            val stored = host.repository.qrCodes.find { it.itemId == item.itemId }
            if (stored != null) {
              // maxOf means the expiry only moves later: stored 2000 with server 1500 stays 2000.
              stored.expiresAt = maxOf(stored.expiresAt, exp)
              stored.updatedAt = System.currentTimeMillis()
              host.repository.saveQrCodes()
            }
            val ref = host.repository.addReceipt(item.itemId, fromSync.productId ?: "admin", "admin").id
            // The admin renewal builds a session with amount 0 and no channel links, with its last
            // flag set to true.
            TaraPaySession(
              ref,
              item.itemId,
              item.title,
              0,
              "Renouvelé 1 an (Afro)",
              "https://taramoney.com",
              TaraChannelLinks(null, null, null, null),
              true,
            )
          } else {
            // The server's product id is the reference; without one a random "tara_"-prefixed UUID
            // is used.
            val ref = fromSync.productId?.takeIf { it.isNotBlank() } ?: "tara_${UUID.randomUUID()}"
            // A server URL is used only if isSafePayUrl accepts it; otherwise a fixed default page
            // is used.
            val rawUrl = fromSync.url?.takeIf { it.isNotBlank() && isSafePayUrl(it) }
              ?: "https://taramoney.com"
            val waText = URLEncoder.encode(
              "Bonjour Tara, je souhaite payer 1000 XAF pour renouveler mon QR Baobab « ${item.title} » (réf. $ref).",
              "UTF-8",
            )
            val links = TaraChannelLinks(
              "https://wa.me/237600000000?text=$waText",
              "https://dklo.co/?share=" + URLEncoder.encode(rawUrl, "UTF-8"),
              rawUrl,
              "sms:?body=$waText",
            )
            // Server-provided links take precedence over the locally built ones.
            val channels = TaraChannelLinks(
              fromSync.links.whatsapp ?: links.whatsapp,
              fromSync.links.dikalo ?: links.dikalo,
              fromSync.links.web ?: links.web,
              fromSync.links.sms ?: links.sms,
            )
            val pending = host.repository.pendingPayments
            // Entries that are not pending are dropped first, so the list keeps only open
            // payments.
            pending.removeAll { it.status != "pending" }
            // A reference that is already pending is not added twice, and the repository is saved
            // only when an entry was added.
            if (pending.none { it.productId == ref }) {
              pending.add(
                PendingPayment(
                  ref,
                  item.itemId,
                  1000,
                  System.currentTimeMillis(),
                  "pending",
                ),
              )
              host.repository.saveReceiptsAndPending()
            }
            // On success the server message is shown, or a default if it is blank; on failure the
            // error is shown followed by an instruction to pay.
            val msg = if (fromSync.ok) {
              fromSync.message.ifBlank { "Payez 1000 XAF via Tara Money — WhatsApp, Dikalo ou Orange / MTN." }
            } else {
              "${fromSync.message} Payez via Tara, puis touchez « J’ai payé »."
            }
            TaraPaySession(
              ref,
              item.itemId,
              item.title,
              1000,
              msg,
              rawUrl,
              channels,
              token.isNotBlank() && fromSync.ok,
            )
          }
        }
        // The session, null included, is shown on the UI thread.
        host.activity.runOnUiThread(ShowPaySessionRunnable(session, host))
      }
      else -> {
        // Every kind not matched above ends here and expects a payment result plus the hub screen.
        val webView = target as PaymentResult
        val hub = payload as HubUi
        HubUi.lastUrl = webView.message
        // A receipt is kept as the pending listener, and the logo cache is cleared, only when the
        // payment succeeded.
        if (webView.ok) webView.receipt?.let { HubUi.pendingListener = it; HubUi.logoCache = null }
        hub.showToast(webView.message)
        hub.onRefresh()
      }
    }
  }

  // Only SMS/phone links and known payment or messaging hosts are accepted as pay URLs.
  private fun isSafePayUrl(url: String): Boolean {
    return try {
      val uri = Uri.parse(url)
      // Scheme and host are compared in lower case, so "HTTPS" and "Wa.Me" match; a URL with no
      // scheme is rejected.
      val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return false
      when (scheme) {
        "sms", "tel" -> true
        "http", "https" -> {
          val host = (uri.host ?: "").lowercase(Locale.ROOT)
          // Subdomains need a dot before the listed name, so "pay.wa.me" is accepted and
          // "notwa.me" is not.
          isPaymentHost(host) || host == "afro.example" || host.endsWith(".afro.example") ||
            host == "t.me" || host.endsWith(".telegram.org") || host.endsWith(".telegram.me")
        }
        else -> false
      }
    } catch (_: Exception) {
      // A URL that fails to parse counts as rejected.
      false
    }
  }

  /**
   * Close errors are ignored because the connection is finished either way.
   */
  private fun finishSocket(sock: Socket) {
    try {
      sock.close()
    } catch (_: Exception) {
    }
  }

  // Known payment and messaging hosts (Tara Money, WhatsApp, Dikalo), each with its subdomains.
  private fun isPaymentHost(host: String): Boolean =
    listOf("taramoney.com", "wa.me", "whatsapp.com", "dklo.co").any { host == it || host.endsWith(".$it") }

}

// The QR store of the hub screen (ActivityHost.store).
private val HubUi.repository get() = store
