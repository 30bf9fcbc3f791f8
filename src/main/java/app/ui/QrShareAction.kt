/*
 * Performs one share action on a QR payload when invoked. Kind 0 renders it to a PNG and opens a
 * share chooser, kind 1 copies it to the clipboard, and any other kind opens it as a link through
 * ActivityHost.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import app.ui.ActivityHost
import java.io.File
import java.io.FileOutputStream

internal class QrShareAction(
    private val host: ActivityHost,
    private val payload: String,
    private val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            SHARE_IMAGE -> {
                val bmp = render.QrRenderer.render(payload, ActivityHost.defaultStyle, 1024)
                val ctx = host.activity
                val dir = File(ctx.cacheDir, "qr-share").apply { mkdirs() }
                // The file name is fixed, so each share overwrites the previous image in the cache
                // folder.
                val file = File(dir, "baobab-qr.png")
                FileOutputStream(file).use { fos -> bmp.compress(Bitmap.CompressFormat.PNG, 100, fos) }
                // getUriForFile needs a FileProvider registered with this authority and covering
                // the cache path; otherwise it throws.
                val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
                val share = Intent(Intent.ACTION_SEND).apply {
                    type = "image/png"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Lets the receiving app read the content URI without holding file
                    // permissions.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                ctx.startActivity(Intent.createChooser(share, "Partager le QR"))
            }
            SHARE_LINK -> {
                val cm = host.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("qr", payload))
                host.showToast("Lien copié")
            }
            else -> ActivityHost.openLink(host, payload)
        }
    }

    companion object {
        private const val SHARE_IMAGE = 0
        private const val SHARE_LINK = 1
    }
}
