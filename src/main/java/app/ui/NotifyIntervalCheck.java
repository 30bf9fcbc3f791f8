/*
 * One-argument predicate that, for a peer key, reports whether at least the service's intervalMs
 * has passed since that peer was last notified. The elapsed time is measured against the fixed
 * time captured at construction.
 */
package app.ui;

import com.nordevex.baobab.NearBackgroundService;
import kotlin.jvm.internal.Intrinsics;

public final class NotifyIntervalCheck extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final NearBackgroundService service;
    public final long now;

    public NotifyIntervalCheck(NearBackgroundService service, long now) {
        super(1);
        this.service = service;
        this.now = now;
    }

    @Override
    public final Object invoke(Object obj) {
        String peerKey = (String) obj;
        Intrinsics.checkNotNullParameter(peerKey, "");
        NearBackgroundService service = this.service;
        Long lastNotified = (Long) service.lastNotifiedAt.get(peerKey);
        // A peer never notified counts as notified at time 0, so it passes whenever now is at
        // least intervalMs.
        if (lastNotified == null) {
            lastNotified = 0L;
        }
        // Example: last 1000, now 61000 and interval 60000 give 60000 >= 60000, so the result is
        // true.
        return Boolean.valueOf(this.now - lastNotified.longValue() >= service.intervalMs);
    }
}
