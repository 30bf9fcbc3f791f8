/*
 * Keeps the device reachable over Nearby and BLE advertising as a foreground service, and on a
 * repeating timer opens a short radar window in which both radios also discover peers. All timing
 * runs on one main-looper handler: onStartCommand queues a window at once, runWindow starts
 * discovery and queues endWindowAndNotify after windowMs, and that in turn queues the next window
 * after intervalMs. The two listeners fill windowPeerNames during a window. When it ends, peers
 * not notified in the last 24 hours produce one grouped notification, and their times go into
 * lastNotifiedAt. The enabled preference is checked at start and before each window, so turning it
 * off ends the cycle.
 */
package com.nordevex.baobab

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.nearby.messaging.NotificationHelper
import app.ui.BleMeshManager
import app.ui.NearStore
import app.ui.NearbyManager
import java.util.concurrent.ConcurrentHashMap

class NearBackgroundService : Service() {

    companion object {
        private const val PREFS = "baobab_near_background"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_INTERVAL_MIN = "interval_min"
        private const val KEY_WINDOW_SEC = "window_sec"
        /**
         * The preference is stored in seconds, so this default gives a 20,000 ms window.
         */
        private const val DEFAULT_WINDOW_SEC = 20L

        /** Intervalle entre deux fenêtres radar, en millisecondes. */
        fun readIntervalMillis(prefs: SharedPreferences): Long =
            prefs.getLong(KEY_INTERVAL_MIN, 30L) * 60_000L

        /** Runs the end of the current radar window (ServiceTask). */
        @JvmStatic
        fun invokeEndWindow(service: NearBackgroundService) = service.endWindowAndNotify()

        /** Starts a radar window (ServiceTask). */
        @JvmStatic
        fun invokeRunWindow(service: NearBackgroundService) = service.runWindow()
    }

    /**
     * Set in onCreate and again in each onStartCommand before any window can run, because
     * runWindow reads the enabled flag from it.
     */
    private lateinit var prefs: SharedPreferences
    private val handler = Handler(Looper.getMainLooper())
    private var mesh: NearbyManager? = null
    private var ble: BleMeshManager? = null

    /**
     * The default of 1,800,000 ms equals the 30-minute fallback of readIntervalMillis (30 ×
     * 60,000); onCreate and onStartCommand overwrite it.
     */
    @JvmField var intervalMs: Long = 1_800_000L
    private var windowMs: Long = DEFAULT_WINDOW_SEC * 1000L
    /**
     * Guards against overlapping windows: runWindow sets it and exits if it is already set, and
     * endWindowAndNotify clears it and exits if it is already clear.
     */
    @JvmField var windowActive = false
    private var cycleJob: Runnable? = null
    private var endWindowJob: Runnable? = null

    /** supplier → dernière notification (rate-limit 24h) */
    @JvmField val lastNotifiedAt = ConcurrentHashMap<String, Long>()

    /** noms *résolus* des peers vus pendant la fenêtre courante */
    @JvmField val windowPeerNames = ConcurrentHashMap<String, String>()

    val store: NearStore by lazy { NearStore(this) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
        intervalMs = readIntervalMillis(prefs)
        windowMs = prefs.getLong(KEY_WINDOW_SEC, DEFAULT_WINDOW_SEC) * 1000L
        NotificationHelper.ensureMessageChannel(this)
        startForeground(99001, foregroundNotification())

        // Only Nearby advertising starts here, with discovery flagged off, so the device is
        // reachable between windows; runWindow turns discovery on later.
        mesh = NearbyManager(this, store, meshListener).apply {
            discovering = false
            startAdvertising()
            stopped = false
        }
        // BLE advertises only when an adapter exists, is enabled and has its permissions; scanning
        // stays off until a window, and every other case only logs.
        ble = BleMeshManager(this, store, bleListener).apply {
            if (!stopped) {
                val bt = adapter
                if (bt != null && bt.isEnabled) {
                    if (!hasPermissions()) {
                        logger.log("Permissions BLE manquantes")
                    } else {
                        startAdvertising()
                        scanning = false
                        logger.log("BLE : joignable actif (sans radar)")
                    }
                } else {
                    logger.log("Bluetooth désactivé")
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Preferences are reread on every start command, so a changed interval, window length or
        // enabled flag takes effect without recreating the service.
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
        intervalMs = readIntervalMillis(prefs)
        windowMs = prefs.getLong(KEY_WINDOW_SEC, DEFAULT_WINDOW_SEC) * 1000L
        if (!prefs.getBoolean(KEY_ENABLED, false)) {
            stopSelf()
            return START_NOT_STICKY
        }
        // A delay of 0 opens a window right away; if one is already running, runWindow returns at
        // once and that window's end job queues the next cycle.
        scheduleNextWindow(0L)
        return START_STICKY
    }

    override fun onDestroy() {
        // Passing null drops every pending cycle and end job on this handler, and each stopAll is
        // wrapped so a failure in one radio does not skip the other or the foreground teardown.
        handler.removeCallbacksAndMessages(null)
        try { mesh?.stopAll() } catch (_: Throwable) {}
        try { ble?.stopAll() } catch (_: Throwable) {}
        stopForeground(true)
        super.onDestroy()
    }

    /**
     * Cancels the pending window, and the end job of a window no longer running, so only one cycle
     * is ever queued on this handler; a window still running keeps its end job and ends.
     */
    private fun scheduleNextWindow(delayMs: Long) {
        if (!windowActive) endWindowJob?.let { handler.removeCallbacks(it) }
        cycleJob?.let { handler.removeCallbacks(it) }
        cycleJob = Runnable { runWindow() }
        handler.postDelayed(cycleJob!!, delayMs)
    }

    private fun runWindow() {
        if (!prefs.getBoolean(KEY_ENABLED, false)) return
        if (windowActive) return
        windowActive = true
        // Because the map is cleared here, each window reports only the peers seen during it.
        windowPeerNames.clear()

        mesh?.let { m ->
            if (!m.discovering) {
                m.discovering = true
                m.startAdvertising()
                // Laisse l'annonce démarrer avant de lancer la découverte.
                if (m.discovering && !m.stopped) {
                    m.handler.postDelayed({ m.startDiscovery() }, 450L)
                }
            }
        }
        // BLE scanning starts at once, unlike Nearby discovery, which is delayed.
        ble?.startScan()

        // The reference is kept so that scheduleNextWindow can cancel this job when no window is
        // active.
        endWindowJob = Runnable { endWindowAndNotify() }
        handler.postDelayed(endWindowJob!!, windowMs)
    }

    private fun endWindowAndNotify() {
        if (!windowActive) return
        windowActive = false

        mesh?.stopDiscovery()
        ble?.stopScan()

        val now = System.currentTimeMillis()
        // With now = 100,000,000 and a last alert at 20,000,000, the gap of 80,000,000 is under
        // 86,400,000 (24 h), so that supplier is skipped; a supplier never notified uses 0 and
        // always passes.
        val newSuppliers = windowPeerNames.keys
            .filter { supplier ->
                val last = lastNotifiedAt[supplier] ?: 0L
                now - last >= 24L * 60 * 60 * 1000
            }
        // Blank names are dropped. If at least one name remains, every supplier that passed the
        // filter, blank or not, gets its timestamp; if all are blank, none is stamped and they can
        // qualify again next window.
        val newNearby = newSuppliers
            .mapNotNull { supplier ->
                windowPeerNames[supplier]?.takeIf { it.isNotBlank() }
            }

        if (newNearby.isNotEmpty()) {
            newSuppliers.forEach { supplier ->
                lastNotifiedAt[supplier] = now
            }
            fireNearbyNotification(newNearby)
        }

        // The next window is always queued after intervalMs, whether or not a notification fired.
        scheduleNextWindow(intervalMs)
    }

    private fun fireNearbyNotification(names: List<String>) {
        val count = names.size
        if (count <= 0) return
        NotificationHelper.ensureMessageChannel(this)

        val launch = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            action = Intent.ACTION_VIEW
            data = Uri.parse("baobab://near")
        }
        // The fixed request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
        // it with this launch intent on each alert.
        val pending = PendingIntent.getActivity(
            this, 1, launch,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Three names such as A, B and C give "3 personnes sont à proximité.", because only one or
        // two names are spelled out.
        val shortMsg = when (count) {
            1 -> "${names.first()} est à proximité."
            2 -> "${names[0]} et ${names[1]} sont à proximité."
            else -> "$count personnes sont à proximité."
        }

        val notif = NotificationCompat.Builder(this, NotificationHelper.CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("Baobab Near")
            .setContentText(shortMsg)
            .setStyle(NotificationCompat.BigTextStyle().bigText(shortMsg))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_SOCIAL)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
            .build()

        // Permission de notification absente : l'alerte est simplement ignorée.
        try {
            // The fixed id makes each new alert replace the previous one instead of stacking.
            NotificationManagerCompat.from(this).notify(7102, notif)
        } catch (_: SecurityException) {
        }
    }

    private fun foregroundNotification(): Notification {
        ensureServiceChannel()
        return NotificationCompat.Builder(this, "baobab_near_bg")
            .setSmallIcon(android.R.drawable.ic_menu_compass)
            .setContentTitle("Baobab Near")
            .setContentText("Joignable • radar à proximité par fenêtre")
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    private fun ensureServiceChannel() {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creation is skipped when the channel exists; it must exist before onCreate passes this
        // notification to startForeground.
        if (nm.getNotificationChannel("baobab_near_bg") != null) return
        nm.createNotificationChannel(
            NotificationChannel(
                "baobab_near_bg",
                "Baobab Near (proximité fond)",
                NotificationManager.IMPORTANCE_LOW
            )
        )
    }

    private val meshListener = object : NearbyManager.Listener {
        override fun onItemFound(name: String, endpointId: String) {
            // The transport prefix keeps Nearby and BLE entries under separate keys, and a repeat
            // sighting of the same endpoint only replaces its name.
            windowPeerNames["nearby:$endpointId"] = name
        }
        override fun onItemRemoved(endpointId: String) {}
        override fun onMessageReceived(from: String, message: String) {}
    }

    private val bleListener = object : BleMeshManager.Listener {
        override fun onItemFound(name: String, address: String) {
            windowPeerNames["ble:$address"] = name
        }
        override fun showStatus(status: String) {}
    }
}
