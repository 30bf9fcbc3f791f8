package com.nordevex.baobab

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import app.ui.ActivityHost
import app.ui.ChatRepository
import app.ui.QrScanRunnable
import app.ui.QrStyle
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import java.io.FileOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The QR Baobab screen (baobab://qr) and its Tara renewal, run as a user runs them. */
@RunWith(RobolectricTestRunner::class)
class QrTest {
    /**
     * Built fresh in setUp and closed in tearDown; its tara member is what marks a checkout paid
     * on the server side.
     */
    private lateinit var stand: StandIns
    /**
     * One day in milliseconds, used to check the one-year and five-day expiry offsets.
     */
    private val day = 86_400_000L

    /**
     * Order matters: file provider roots are forgotten before StandIns is built, and the static
     * state is cleared before any launch reads it.
     */
    @Before
    fun setUp() {
        forgetFileProviderRoots()
        stand = StandIns()
        // The screen's pending state is static and would otherwise carry over from another test.
        ActivityHost.pendingId = null; ActivityHost.pendingTitle = ""; ActivityHost.pendingUrl = ""
        ActivityHost.logoCache = null; ActivityHost.pendingListener = null; ActivityHost.lastUrl = null
        // defaultStyle goes back to a fresh QrStyle so a logo or colours picked in one test cannot
        // leak into the next preview.
        ActivityHost.logoBitmap = null; ActivityHost.defaultStyle = QrStyle()
    }

    @After
    fun tearDown() = stand.close()

    private fun launch(token: Boolean = true): ActivityController<MainActivity> {
        if (token) stand.configure(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("baobab://qr"))).setup()
    }

    /**
     * Runs every task queued on the paused main looper, so clicks, toasts and re-renders land
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each pass idles the main looper before checking done(), so results that background threads
     * post back are applied first; after 10 seconds the check fails with the given label.
     */
    private fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first walk, parent before children, so index-based picks below follow layout order.
     */
    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
    /**
     * The QR screen's text as rendered under hubContent; assertions match substrings with newlines
     * between views.
     */
    private fun MainActivity.shown() = texts(hubContent)
    /**
     * Buttons match by label prefix, so labels that carry a value, such as "Couleur modules
     * (#0b1220)", can still be found. nth picks among matches in layout order, so nth 1 on
     * "Personnaliser" is the second listed item; too few matches throws.
     */
    private fun MainActivity.click(label: String, nth: Int = 0) {
        all(hubContent).filter { it is Button && it.text.startsWith(label) }[nth].performClick()
        idle()
    }
    private fun MainActivity.create(title: String, url: String) {
        // Destructuring takes the first two EditTexts in layout order: title, then URL.
        val (t, u) = all(hubContent).filterIsInstance<EditText>()
        t.setText(title); u.setText(url)
        // With no item being edited the new-item button "Enregistrer 1 an" is pressed, otherwise
        // the update button "Enregistrer".
        click(if (ActivityHost.pendingId == null) "Enregistrer 1 an" else "Enregistrer")
    }
    /**
     * single() requires exactly one ImageView on screen, and the cast requires the preview to be
     * set as a BitmapDrawable.
     */
    private fun MainActivity.preview(): Bitmap =
        (all(hubContent).filterIsInstance<ImageView>().single().drawable as BitmapDrawable).bitmap

    /**
     * ARGB ints row by row with a stride equal to the width, the layout RGBLuminanceSource
     * expects.
     */
    private fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
    /**
     * TRY_HARDER lets ZXing search harder; an unreadable code throws, which fails the test.
     */
    private fun decode(b: Bitmap): String = QRCodeReader().decode(
        BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, pixels(b)))),
        mapOf(DecodeHintType.TRY_HARDER to true)
    ).text

    /** "Ajouter/Changer le logo" → the image picker → a 48 px red PNG comes back. */
    private fun MainActivity.pickRedLogo() {
        // Fully opaque red, so any red pixel sampled in a preview can only come from the logo.
        val logo = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        logo.setPixels(IntArray(48 * 48) { Color.RED }, 0, 48, 0, 0, 48, 48)
        // The PNG is written to cacheDir and handed back as a file Uri, so the activity reads it
        // the way it would read a picked image.
        val file = File(cacheDir, "logo.png")
        FileOutputStream(file).use { logo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        click("Ajouter un logo")
        // The picker launch is captured rather than run; receiveResult delivers RESULT_OK with the
        // file Uri to the activity's result handler, and idle lets it apply the logo.
        val request = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /** "Tara 1000 XAF" on the first item, until the pay box shows. */
    private fun MainActivity.checkout() {
        click("Tara 1000 XAF")
        // The toast shows synchronously; the session is ready only once logoCache is set, with or
        // without a sync token.
        assertEquals("Préparation Tara…", ShadowToast.getTextOfLatestToast())
        waitUntil("pay session") { ActivityHost.logoCache != null }
    }

    @Test
    fun createRefusesNonHttpThenSavesOneYearAndSurvivesRestart() {
        launch().use { c ->
            val a = c.get()
            // An empty URL and an ftp URL both get the same toast and store nothing: only http and
            // https are accepted.
            a.create("Vide", "")
            assertEquals("URL invalide (http/https requis)", ShadowToast.getTextOfLatestToast())
            a.create("FTP", "ftp://baobab.example/f")
            assertEquals("URL invalide (http/https requis)", ShadowToast.getTextOfLatestToast())
            assertTrue(a.qrStore.items.isEmpty())

            a.create("Boutique", "https://baobab.example/a")
            assertEquals("QR créé — valable 1 an", ShadowToast.getTextOfLatestToast())
            val item = a.qrStore.items.single()
            // Expiry is now plus 365 days, within one minute to allow for the time between saving
            // and checking.
            assertTrue(Math.abs(item.expiresAt - System.currentTimeMillis() - 365 * day) < 60_000)
            assertTrue(item.publicSlug.matches(Regex("[0-9a-f]{10}")))
            // After a save the form switches to editing the new item, hence the "Modifier"
            // heading.
            assertTrue(a.shown().contains("Modifier\n"))
            // "Nouveau" clears the form; a blank title takes the URL as the label.
            a.click("Nouveau")
            assertTrue(a.shown().contains("Nouveau QR\n"))
            a.create("  ", "https://baobab.example/b")
            // Items are listed newest first, and the blank title was replaced by the URL.
            assertEquals(listOf("https://baobab.example/b", "Boutique"), a.qrStore.items.map { it.title })
        }
        // Clears the pending edit left by the first launch; the second launch reads the items back
        // from disk.
        ActivityHost.pendingId = null
        launch().use { c ->
            val shown = c.get().shown()
            assertTrue(shown.contains("Boutique\nhttps://baobab.example/a\nValable jusqu’au"))
            assertTrue(shown.contains("https://baobab.example/b"))
        }
    }

    @Test
    fun previewIsAScannableQrWithTheCentredLogoOfTheStyle() {
        launch().use { c ->
            val a = c.get()
            a.create("Logo", "https://baobab.example/logo")
            val plain = a.preview()
            assertEquals("https://baobab.example/logo", decode(plain))

            // Adding a logo also switches error correction to H, the highest QR level, so the code
            // still scans with its centre covered.
            a.pickRedLogo()
            assertTrue(ActivityHost.defaultStyle.logoDataUrl!!.startsWith("data:image/png;base64,"))
            assertEquals("H", ActivityHost.defaultStyle.errorCorrection)
            // The logo style is saved to the item being edited, and the code still scans.
            assertEquals(ActivityHost.defaultStyle.logoDataUrl, a.qrStore.items.single().style.logoDataUrl)
            val withLogo = a.preview()
            // (256, 256) lies under the centred logo.
            assertEquals(Color.RED, withLogo.getPixel(256, 256))
            assertEquals("https://baobab.example/logo", decode(withLogo))

            // The size bar: a drag to 20 gives a 0.32 ratio, saved on release.
            assertNotEquals(Color.RED, withLogo.getPixel(178, 256))
            val bar = all(a.hubContent).filterIsInstance<SeekBar>().single()
            val listener = shadowOf(bar).onSeekBarChangeListener
            // Calling the listener directly with fromUser true stands for a drag without touch
            // events.
            listener.onProgressChanged(bar, 20, true); listener.onStopTrackingTouch(bar); idle()
            assertEquals(0.32, a.qrStore.items.single().style.logoSizeRatio, 1e-9)
            assertTrue(a.shown().contains("Taille logo 32%"))
            // The larger logo now covers (178, 256), which lay outside it at the default size.
            assertEquals(Color.RED, a.preview().getPixel(178, 256))

            a.click("Retirer le logo")
            // Removing the logo clears logoDataUrl on the saved item, and the centre is no longer
            // red.
            assertEquals(null, a.qrStore.items.single().style.logoDataUrl)
            assertNotEquals(Color.RED, a.preview().getPixel(256, 256))
        }
    }

    @Test
    fun presetsKeepTheLogoAndColourRowsRecolourTheSavedStyle() {
        launch().use { c ->
            val a = c.get()
            a.create("Style", "https://baobab.example/style")
            a.pickRedLogo()
            val logo = ActivityHost.defaultStyle.logoDataUrl
            // The "Encre" preset replaces both colours but keeps the logo already picked.
            a.click("Encre")
            val saved = a.qrStore.items.single().style
            assertEquals("#0b1220", saved.darkColor)
            assertEquals("#f8fafc", saved.lightColor)
            assertEquals(logo, saved.logoDataUrl)

            a.click("Couleur modules (#0b1220)")
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 0)
            idle()
            a.click("Couleur fond (#f8fafc)")
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 11, 0)
            idle()
            assertTrue(a.shown().contains("Couleur modules (#7c2d12)"))
            // A new ChatRepository on filesDir reads what was written to disk, so this proves the
            // colours were persisted and not just held in memory.
            val restored = ChatRepository(a.filesDir).items.single().style
            assertEquals("#7c2d12", restored.darkColor)
            assertEquals("#fff7ed", restored.lightColor)
            val preview = a.preview()
            // (2, 2) is in the quiet zone, so it shows the background colour.
            assertEquals(Color.parseColor("#fff7ed"), preview.getPixel(2, 2))
            assertTrue(pixels(preview).contains(Color.parseColor("#7c2d12")))
            assertEquals("https://baobab.example/style", decode(preview))
        }
    }

    @Test
    fun sharePngThroughTheFileProviderAndCopyTheLink() {
        launch().use { c ->
            val a = c.get()
            a.create("Partage", "https://baobab.example/share")
            // Sharing writes a 1024 px PNG under cacheDir/qr-share and sends it as a FileProvider
            // content Uri inside an ACTION_SEND wrapped in a chooser.
            a.click("Partager PNG")
            val chooser = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("image/png", send.type)
            @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("com.nordevex.baobab.fileprovider", uri.authority)
            // The file is read straight from cacheDir rather than through the content Uri.
            val png = BitmapFactory.decodeFile(File(a.cacheDir, "qr-share/baobab-qr.png").path)
            assertEquals(1024, png.width)
            assertEquals("https://baobab.example/share", decode(png))

            a.click("Copier le lien")
            val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
            assertEquals("https://baobab.example/share", clip.getItemAt(0).text)
            assertEquals("Lien copié", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun personaliseEditsDeleteAsksAndExpiryIsWorded() {
        launch().use { c ->
            val a = c.get()
            a.create("Un", "https://baobab.example/1")
            a.click("Nouveau")
            a.create("Deux", "https://baobab.example/2")
            a.click("Nouveau")
            // Items are listed newest first: "Deux" then "Un".
            a.click("Personnaliser", 1)
            val (t, u) = all(a.hubContent).filterIsInstance<EditText>()
            assertEquals("Un" to "https://baobab.example/1", t.text.toString() to u.text.toString())
            a.create("Un bis", "https://baobab.example/1b")
            assertEquals("QR mis à jour", ShadowToast.getTextOfLatestToast())
            // The update keeps the item in its place in the list.
            assertEquals(listOf("Deux", "Un bis"), ChatRepository(a.filesDir).items.map { it.title })

            // Deleting asks first; nothing is removed until the positive button is pressed.
            a.click("Supprimer", 1)
            val dialog = ShadowDialog.getLatestDialog() as android.app.Dialog
            assertTrue(texts(dialog.window!!.decorView).contains("Supprimer « Un bis » ?"))
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(listOf("Deux"), ChatRepository(a.filesDir).items.map { it.title })
            // Deleting the item being edited clears pendingId and resets the form to a new QR.
            assertEquals(null, ActivityHost.pendingId)
            assertTrue(a.shown().contains("Nouveau QR\n"))

            val now = System.currentTimeMillis()
            // 5.5 days ahead is worded "5 j". renderQr is called directly because changing the
            // field does not re-render the screen.
            a.qrStore.items[0].expiresAt = now + 5 * day + day / 2
            a.renderQr()
            assertTrue(a.shown().contains("Expire dans 5 j — Tara 1000 XAF"))
            // A past expiry shows "Expiré le" with its date, and renewal is offered in both cases.
            a.qrStore.items[0].expiresAt = now - 2 * day
            a.renderQr()
            assertTrue(a.shown().contains(Regex("Expiré le .* — Tara 1000 XAF")))
        }
    }

    @Test
    fun taraCheckoutShowsPayBoxUnpaidUntilTheServerMarksItPaid() {
        launch().use { c ->
            val a = c.get()
            a.create("Tara", "https://baobab.example/t")
            val item = a.qrStore.items.single()
            val expiry = item.expiresAt
            a.checkout()
            // logoCache holds the checkout session; with a token its productId starts with
            // "tara-".
            val session = ActivityHost.logoCache!!
            assertTrue(session.productId.startsWith("tara-"))
            assertEquals("pending", a.qrStore.pendingPayments.single { it.productId == session.productId }.status)
            assertTrue(a.shown().contains("Tara Money · 1000 XAF\nRenouveler « Tara » — 1 an\nPaiement de 1000 XAF en attente pour ${item.itemId}"))

            // WhatsApp leaves the app through a wa.me link, while Dikalo and Baobab open their pay
            // pages in an in-app tab, so the screen is navigated back after each.
            a.click("Payer sur WhatsApp")
            assertEquals("wa.me", shadowOf(a).nextStartedActivity.data!!.host)
            a.click("Payer sur Dikalo")
            assertEquals("https://dklo.co/?share=${session.productId}", a.tabs[a.activeTabIndex].url)
            a.navigate("baobab://qr", true); idle()
            a.click("Payer dans Baobab")
            assertEquals("https://taramoney.com/pay/${session.productId}", a.tabs[a.activeTabIndex].url)
            a.navigate("baobab://qr", true); idle()

            // While the session is unpaid, the status check ends with lastUrl "Paiement en
            // attente", the expiry is unchanged and the button stays.
            a.click("J’ai payé")
            waitUntil("status") { ActivityHost.lastUrl == "Paiement en attente" }
            assertEquals(expiry, item.expiresAt)
            assertTrue(a.shown().contains("J’ai payé"))

            // Once the session is marked paid, the next check sets pendingListener to the receipt,
            // extends the expiry by at least a year and hides the button.
            stand.tara.markPaid(session.productId)
            a.click("J’ai payé")
            waitUntil("receipt") { ActivityHost.pendingListener != null }
            assertEquals("Paiement Tara confirmé — QR prolongé 1 an", ShadowToast.getTextOfLatestToast())
            assertTrue(item.expiresAt >= expiry + 365 * day)
            val shown = a.shown()
            assertTrue(shown.contains("Reçu Tara Money\nTara\n1000 XAF · valable jusqu’au"))
            assertFalse(shown.contains("J’ai payé"))
            // The receipt and the new expiry are saved with their ids.
            val reloaded = ChatRepository(a.filesDir)
            assertEquals(item.itemId, reloaded.receipts.single().qrId)
            assertEquals(ActivityHost.pendingListener!!.id, reloaded.receipts.single().id)
            assertEquals(item.expiresAt, reloaded.items.single().expiresAt)
            // "Fermer" closes the receipt card.
            a.click("Fermer")
            assertFalse(a.shown().contains("Reçu Tara Money"))
        }
    }

    @Test
    fun resumeAppliesAServerConfirmedRenewal() {
        launch().use { c ->
            val a = c.get()
            a.create("Reprise", "https://baobab.example/r")
            a.checkout()
            stand.tara.markPaid(ActivityHost.logoCache!!.productId)
            // Pausing and resuming runs a status check without any button press, so the paid
            // session is applied on return.
            c.pause().resume()
            waitUntil("receipt on resume") { ActivityHost.pendingListener != null }
            assertEquals("Paiement Tara confirmé — QR prolongé 1 an", ShadowToast.getTextOfLatestToast())
            assertTrue(a.shown().contains("Reçu Tara Money"))
            assertEquals("paid", a.qrStore.pendingPayments.single().status)
        }
    }

    @Test
    fun paymentChecksWithoutTokenAndOnNavigationFollowTheCodesRules() {
        launch(token = false).use { c ->
            val a = c.get()
            a.create("Sans jeton", "https://baobab.example/s")
            val item = a.qrStore.items.single()
            val expiry = item.expiresAt
            // No sync token: no checkout call, a local reference, and "J'ai payé" stays unpaid.
            a.checkout()
            // Without a token the reference is made locally with "tara_", an underscore, unlike
            // the server's "tara-".
            assertTrue(ActivityHost.logoCache!!.productId.startsWith("tara_"))
            assertTrue(a.shown().contains("Ajoutez le jeton sync Afro dans Réglages"))
            a.click("J’ai payé")
            // The status check only tells the user to add the token, so nothing is extended.
            waitUntil("status") { ActivityHost.lastUrl?.startsWith("Payez via Tara") == true }
            assertEquals(expiry, item.expiresAt)

            // Navigation: a page that is no payment return, or names a reference the app does not hold
            // as pending, leaves the renewal pending; a "/success" return confirms the oldest pending
            // renewal (the silent rule of checkTaraStatus).
            QrScanRunnable(a, "https://example.org/successful", 0).run()
            QrScanRunnable(a, "https://example.org/blog?reference=pas-une-reference", 0).run(); idle()
            assertEquals("pending", a.qrStore.pendingPayments.single().status)
            // Navigating to the return URL lets the activity run the check itself, so the test
            // waits for the receipt.
            a.navigate("https://taramoney.com/pay/success", true)
            waitUntil("navigation check") { ActivityHost.pendingListener != null }
            assertEquals("paid", a.qrStore.pendingPayments.single().status)
            assertEquals("Paiement Tara confirmé — QR prolongé 1 an", ShadowToast.getTextOfLatestToast())
            assertTrue(item.expiresAt >= expiry + 365 * day)
        }
    }
}
