/*
 * Keeps the QR code list, payment receipts and pending renewal payments in three JSON files under
 * the given directory. Each file is loaded once at construction and rewritten whole on every save.
 * Payment checks ask a status server by product id. A confirmed payment goes through
 * confirmTaraPayment, which extends the matching QR code's expiry and saves the codes, then
 * records a receipt through addReceipt, which saves receipts and pending payments together. The
 * lists are plain mutable fields shared with callers, so direct changes to them only reach disk on
 * a later save call.
 */
package app.ui

import androidx.appcompat.app.AppCompatActivity as AppContext
import app.ui.ChatItem as QrItem
import app.ui.QrItemComparator as QrCodeComparator
import app.ui.QrPayResult as PaymentResult
import app.ui.CloudStatus as TaraStatus
import com.nordevex.baobab.MainActivity
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class ChatRepository(filesDir: File) {
    private val codesFile = File(filesDir, "baobab-qr-codes.json")
    private val receiptsFile = File(filesDir, "baobab-qr-receipts.json")
    private val pendingFile = File(filesDir, "baobab-qr-pending.json")
    /**
     * One year of 365 days in milliseconds, 31,536,000,000; it is both the renewal step and the
     * default receipt expiry.
     */
    private val renewMillis = 365L * 24 * 60 * 60 * 1000

    /**
     * Loaded codes are sorted by the comparator, but saves write them in current list order. Any
     * read or parse error leaves the list empty, and the next save then rewrites the file from
     * that empty list.
     */
    var qrCodes: MutableList<QrItem> = try {
        if (codesFile.exists()) {
            val json = JSONArray(codesFile.readText())
            (0 until json.length()).map { QrCodeParser.parseQrCode(json.getJSONObject(it)) }
                .sortedWith(QrCodeComparator()).toMutableList()
        } else mutableListOf()
    } catch (_: Exception) { mutableListOf() }

    /**
     * Receipts stay in file order, which is newest first because addReceipt inserts at index 0.
     */
    var receipts: MutableList<TaraReceipt> = try {
        if (receiptsFile.exists()) {
            val json = JSONArray(receiptsFile.readText())
            (0 until json.length()).map { PaymentParser.parse(json.getJSONObject(it)) }.toMutableList()
        } else mutableListOf()
    } catch (_: Exception) { mutableListOf() }

    var pendingPayments: MutableList<TaraPending> = try {
        if (pendingFile.exists()) {
            val json = JSONArray(pendingFile.readText())
            (0 until json.length()).map { TaraPendingParser.parse(json.getJSONObject(it)) }.toMutableList()
        } else mutableListOf()
    } catch (_: Exception) { mutableListOf() }

    /**
     * Because new receipts go to index 0, the first loaded receipt is the most recent one.
     */
    var lastReceipt: TaraReceipt? = receipts.firstOrNull()

    /** The QR list under the name MainActivity and DialogClickHandler use. */
    val items: MutableList<QrItem> get() = qrCodes

    /**
     * Saves only the QR codes; receipts and pending payments are written by
     * saveReceiptsAndPending.
     */
    fun save() = saveQrCodes()

    fun saveQrCodes() {
        val json = JSONArray()
        qrCodes.forEach { item ->
            json.put(JSONObject().apply {
                put("id", item.itemId)
                put("title", item.title)
                put("targetUrl", item.targetUrl)
                put("publicSlug", item.publicSlug)
                put("scanMode", item.scanMode)
                put("publishedAt", item.publishedAt)
                put("createdAt", item.createdAt)
                put("expiresAt", item.expiresAt)
                put("updatedAt", item.updatedAt)
                put("style", JSONObject().apply {
                    val s = item.style
                    put("darkColor", s.darkColor)
                    put("lightColor", s.lightColor)
                    put("eyeColor", s.eyeColor)
                    put("eyeBallColor", s.eyeBallColor)
                    put("margin", s.margin)
                    put("errorCorrection", s.errorCorrection)
                    put("moduleShape", s.moduleShape)
                    put("eyeStyle", s.eyeStyle)
                    put("gradientFrom", s.gradientFrom)
                    put("gradientTo", s.gradientTo)
                    put("gradientAngle", s.gradientAngle)
                    put("logoDataUrl", s.logoDataUrl)
                    put("logoSizeRatio", s.logoSizeRatio)
                    put("logoPadding", s.logoPadding)
                    put("logoBackground", s.logoBackground)
                    put("logoBgColor", s.logoBgColor)
                    put("logoRadiusRatio", s.logoRadiusRatio)
                })
            })
        }
        // Replaces the whole file with the current list, so removals are persisted too.
        codesFile.writeText(json.toString())
    }

    fun saveReceiptsAndPending() {
        val receiptsJson = JSONArray()
        receipts.forEach { receipt ->
            receiptsJson.put(JSONObject().apply {
                put("id", receipt.id)
                put("productId", receipt.productId)
                put("qrId", receipt.qrId)
                put("title", receipt.title)
                put("amountXaf", receipt.amountXaf)
                put("paidAt", receipt.paidAt)
                put("expiresAt", receipt.expiresAt)
                put("method", receipt.method)
            })
        }
        receiptsFile.writeText(receiptsJson.toString())

        val pendingJson = JSONArray()
        pendingPayments.forEach { pending ->
            pendingJson.put(JSONObject().apply {
                put("productId", pending.productId)
                put("qrId", pending.qrId)
                put("amountXaf", pending.amountXaf)
                put("createdAt", pending.createdAt)
                put("status", pending.status)
            })
        }
        // Pending payments are saved together with receipts, so status changes made in
        // confirmTaraPayment reach disk when addReceipt runs.
        pendingFile.writeText(pendingJson.toString())
    }

    /**
     * Checks each pending entry in order and stops at the first one reported paid or failed. If
     * every check stays pending, a generic pending result is returned; with no pending entries the
     * result is null.
     */
    fun checkPendingPayments(activity: MainActivity, manual: Boolean): PaymentResult? {
        val pending = pendingPayments.filter { it.status == "pending" }
        if (pending.isEmpty()) return null
        for (p in pending) {
            val result = checkTaraStatus(activity, p.productId, manual)
            if (result.status == "paid" || result.status == "failed") return result
        }
        return PaymentResult(true, "pending", "Paiement Tara en cours…", null)
    }

    fun addReceipt(qrId: String, productId: String, method: String): TaraReceipt {
        val qr = qrCodes.firstOrNull { it.itemId == qrId }
        // The amount is 0 for the admin method and 1000 otherwise. Without a matching QR code, the
        // title falls back to a fixed label and the expiry to one year from now.
        val receipt = TaraReceipt(
            UUID.randomUUID().toString(),
            productId,
            qrId,
            qr?.title ?: "QR Baobab",
            if (method == "admin") 0 else 1000,
            System.currentTimeMillis(),
            qr?.expiresAt ?: (System.currentTimeMillis() + renewMillis),
            method
        )
        // Keeps one receipt per product id: a repeat confirmation replaces the older receipt
        // instead of adding a second.
        receipts.removeAll { it.productId == productId }
        receipts.add(0, receipt)
        lastReceipt = receipt
        saveReceiptsAndPending()
        return receipt
    }

    /**
     * Only updates a code whose id is already in the list; an unknown id is ignored. The passed
     * object replaces the stored one and gets a fresh updatedAt.
     */
    fun updateQrCode(item: QrItem) {
        val idx = qrCodes.indexOfFirst { it.itemId == item.itemId }
        if (idx < 0) return
        item.updatedAt = System.currentTimeMillis()
        qrCodes[idx] = item
        saveQrCodes()
    }

    /**
     * With a token, a paid answer confirms the payment using the server's expiry, and a failed
     * answer returns failure. Any other answer, including an unreachable server, returns pending
     * unless silent is set.
     */
    fun checkTaraStatus(activity: AppContext, productId: String, silent: Boolean): PaymentResult {
        val prefs = activity.getSharedPreferences("baobab_prefs", android.content.Context.MODE_PRIVATE)
        val token = prefs.getString("nordevexSyncToken", "") ?: ""

        var taraStatus: TaraStatus? = null
        if (token.isNotBlank()) {
            taraStatus = fetchTaraStatus(token, productId)
            if (taraStatus.ok) {
                if (taraStatus.status == "paid") return confirmTaraPayment(productId, taraStatus.expiresAt)
                if (taraStatus.status == "failed") return PaymentResult(false, "failed", "Paiement refusé ou annulé", null)
            }
            if (!silent) return PaymentResult(true, "pending", taraStatus.message ?: "Paiement Tara en cours…", null)
        }
        // Reached in silent mode or when no token is stored; in silent mode the payment is
        // confirmed locally with no expiry from the server.
        if (silent) return confirmTaraPayment(productId, null)
        return PaymentResult(false, "pending", if (token.isNotBlank()) "Tara n’a pas encore confirmé — validez le USSD, puis réessayez." else "Payez via Tara, puis touchez « J’ai payé ». Le jeton sync Afro confirme tout seul.")
    }

    // Asks the sync server for the renewal status of a product; any failure yields a not-ok status.
    private fun fetchTaraStatus(token: String, productId: String): TaraStatus {
        if (token.isBlank()) return TaraStatus(false, "unknown", "Non authentifié", null)
        return try {
            val encoded = URLEncoder.encode(productId, "UTF-8")
            // The base URL comes from a system property when it is set, and the product id is
            // URL-encoded so it forms a single path segment.
            val conn = (URL(System.getProperty("baobab.taraStatusUrl", "https://sync.example") + "/api/baobab/qr/renew/status/" + encoded).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
                connectTimeout = 15000
                readTimeout = 20000
            }
            val code = conn.responseCode
            val success = code in 200..299
            // Non-2xx responses are read from the error stream, which may be null; in that case
            // the body is treated as an empty JSON object.
            val stream = if (success) conn.inputStream else conn.errorStream
            val text = stream?.let { BufferedReader(InputStreamReader(it, Charsets.UTF_8)).use { reader -> reader.readText() } } ?: "{}"
            val json = JSONObject(text)
            // For an error status, the server's "error" field becomes the message.
            if (!success) return TaraStatus(false, "unknown", json.optString("error", "Statut indisponible"), null)
            val qr = json.optJSONObject("qr")
            val status = json.optString("status", "pending")
            val message = json.optString("message")
            // expiresAt is taken only when the response has a "qr" object containing that key;
            // otherwise the local renewal alone decides the new expiry.
            val expiresAt = if (qr != null && qr.has("expiresAt")) qr.optLong("expiresAt") else null
            TaraStatus(true, status, if (message.isBlank()) null else message, expiresAt)
        } catch (e: Exception) {
            // Network, timeout and JSON parse errors all end here, so callers only ever see a
            // not-ok status, never an exception.
            TaraStatus(false, "unknown", e.message, null)
        }
    }

    // Falls back to the latest pending payment when none matches the product.
    private fun confirmTaraPayment(productId: String, explicitExpiry: Long?): PaymentResult {
        // Matches by product id first; otherwise the most recently added pending entry is used.
        val pending = pendingPayments.find { it.productId == productId }
            ?: pendingPayments.findLast { it.status == "pending" }
            ?: return PaymentResult(false, "unknown", "Paiement introuvable", null)
        val qr = qrCodes.find { it.itemId == pending.qrId }
            ?: return PaymentResult(false, "unknown", "QR introuvable", null)
        // The first confirmation adds a year to the later of the current expiry and now, so an
        // expired code renews from today. For example, a code that expired last month gets now
        // plus 365 days, and one expiring in 30 days gets those 30 plus 365. A server expiry wins
        // only if it is later still.
        if (pending.status != "paid") {
            val now = System.currentTimeMillis()
            val nextExpiry = maxOf(qr.expiresAt, now) + renewMillis
            qr.expiresAt = maxOf(nextExpiry, explicitExpiry ?: 0L)
            qr.updatedAt = now
            pending.status = "paid"
        } else if (explicitExpiry != null) {
            qr.expiresAt = maxOf(qr.expiresAt, explicitExpiry)
        }
        // The QR code is updated and saved before addReceipt runs, because addReceipt copies the
        // code's expiresAt into the receipt and also writes the pending status change.
        saveQrCodes()
        val receipt = addReceipt(qr.itemId, pending.productId, "tara")
        return PaymentResult(true, "paid", "Paiement Tara confirmé — QR prolongé 1 an", receipt)
    }
}
