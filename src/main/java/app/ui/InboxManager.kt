/*
 * Keeps the shared inbox state for the mail screen, persists it as JSON, starts background
 * refreshes and keeps an unread-count notification in step. The state is a single shared value
 * that saving reads from and that refreshes can replace. The notification uses one fixed ID, so
 * each call replaces or clears the previous one.
 */
package app.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.nordevex.baobab.MainActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object InboxManager {
    /**
     * Used both as the notification ID and as the PendingIntent request code.
     */
    private const val NOTIF_ID = 4401

    /** Unread count after the last sync or read, -1 before the first sync. */
    var lastCount = -1

    /**
     * Volatile so that a new state assigned on one thread is seen by the others that read it.
     */
    @Volatile
    @JvmField
    var state = AccountState()


    /** Sauvegarde le state actuel dans SharedPreferences. */
    @JvmStatic
    @Throws(JSONException::class)
    fun saveInboxCache(context: Context) {
        val prefs = context.getSharedPreferences("baobab", Context.MODE_PRIVATE)
        val msgsArr = JSONArray()
        state.messages.forEach { m ->
            msgsArr.put(JSONObject()
                .put("id", m.mailId)
                .put("subject", m.subject)
                .put("from", m.sender)
                .put("receivedAt", m.receivedAt).put("isRead", m.isRead)
                .put("summary", m.summary).put("hasAttachments", m.hasAttachments)
            )
        }
        val obj = JSONObject()
            .put("emailHint", state.emailHint).put("unreadCount", state.unreadCount)
            .put("messages", msgsArr).put("at", System.currentTimeMillis())
        // apply() writes asynchronously; the cache entry is replaced as a whole on each save.
        prefs.edit().putString("baobab.afroInboxCache", obj.toString()).apply()
    }

    @JvmStatic
    fun refreshInbox(ctx: Context, callback: (() -> Unit)?) {
        MailApi.runInBackground(MailTask(ctx, 1, callback))
    }


    /** Affiche ou retire la notification du nombre de messages non lus. */
    @JvmStatic
    fun showUnreadNotification(context: Context, unread: Int) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Zero or a negative count removes any shown notification instead of posting one.
        if (unread <= 0) {
            nm.cancel(NOTIF_ID)
            return
        }
        // The channel is created only if it does not exist yet, so repeat calls leave it
        // unchanged.
        if (nm.getNotificationChannel("afro_mail") == null)
            nm.createNotificationChannel(NotificationChannel("afro_mail", "Afro.Email", NotificationManager.IMPORTANCE_DEFAULT))
        // SINGLE_TOP reuses the activity when it is already on top, and the extra tells it to open
        // the mail view.
        val open = Intent(context, MainActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra("baobab_open_afro", true)
        // UPDATE_CURRENT replaces the extras of a pending intent with the same request code, and
        // Android 12 and later require IMMUTABLE or MUTABLE to be set.
        val pending = PendingIntent.getActivity(context, NOTIF_ID, open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(context, "afro_mail")
            .setSmallIcon(android.R.drawable.ic_dialog_email).setContentTitle("Afro.Email")
            .setContentText("$unread non lu${if (unread > 1) "s" else ""}")
            .setNumber(unread).setContentIntent(pending).setOngoing(false).setAutoCancel(true)
        nm.notify(NOTIF_ID, builder.build())
    }
}
