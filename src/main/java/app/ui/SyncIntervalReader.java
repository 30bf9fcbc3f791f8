/*
 * Turns the stored sync interval in minutes into milliseconds.
 */
package app.ui;

import android.content.SharedPreferences;

public final class SyncIntervalReader {

    public SyncIntervalReader(kotlin.jvm.internal.DefaultConstructorMarker defaultsMarker) {
    }

    public static final long readIntervalMillis(SharedPreferences prefs) {
        // A missing key gives 30 minutes (1800000 ms). Clamping turns 0 into 1 minute (60000 ms)
        // and 500 into 240 minutes (14400000 ms).
        long intervalMinutes = prefs.getLong("interval_min", 30L);
        // Clamp to 1..240 minutes
        if (intervalMinutes < 1) {
            intervalMinutes = 1;
        } else if (intervalMinutes > 240) {
            intervalMinutes = 240;
        }
        return intervalMinutes * 60L * 1000L;
    }
}
