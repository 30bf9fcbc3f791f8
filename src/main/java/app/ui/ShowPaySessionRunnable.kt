/*
 * Stores the pay session in the static ActivityHost.logoCache before deciding on a toast, so even
 * a null session replaces an earlier one. onRefresh then runs in every case, after any toast.
 */
package app.ui

import android.widget.Toast

/**
 * Posted by DispatchRunnable kind 21 on the UI thread: shows the Tara pay session on the QR screen
 * (null when the QR item was not found), then redraws it. An automatically renewed session also
 * shows its message at once.
 */
class ShowPaySessionRunnable(private val session: TaraPaySession?, private val host: ActivityHost) : Runnable {
    override fun run() {
        ActivityHost.logoCache = session
        if (session == null) {
            Toast.makeText(host.activity, "QR introuvable", Toast.LENGTH_SHORT).show()
        } else if (session.hasCloud) {
            Toast.makeText(host.activity, session.message, Toast.LENGTH_LONG).show()
        }
        host.onRefresh()
    }
}
