/*
 * Runs one-time start-up work for the process. MainActivity passes itself to initialize, which
 * sets up the Near message notification channel. When the saved switch is on, it also asks the
 * system to start NearBackgroundService as a foreground service.
 */
package setup

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import app.nearby.messaging.NotificationHelper
import com.nordevex.baobab.MainActivity
import com.nordevex.baobab.NearBackgroundService

/**
 * Start-up work done once per process, from MainActivity.onCreate once the stores exist.
 */
object AppSetup {

    @Volatile
    private var initialized = false

    /**
     * Creates the Near message notification channel up front, so that it can be adjusted in the
     * system settings before the first message arrives, and restarts the Near background radar
     * when the user left it switched on (prefs "baobab_near_background", key "enabled"), since
     * nothing else starts it again after the process or the device restarts.
     */
    @JvmStatic
    fun initialize(activity: MainActivity) {
        if (initialized) return
        // The flag is set before any work runs, so if a later step throws, a second call in the
        // same process still returns at once and does not retry.
        initialized = true
        NotificationHelper.ensureMessageChannel(activity)
        val prefs = activity.getSharedPreferences("baobab_near_background", Context.MODE_PRIVATE)
        if (prefs.getBoolean("enabled", false)) {
            try {
                ContextCompat.startForegroundService(activity, Intent(activity, NearBackgroundService::class.java))
            } catch (_: RuntimeException) {
                // Not allowed to start now (e.g. background start restrictions); the next
                // switch-on from the Near hub starts it.
            }
        }
    }
}
