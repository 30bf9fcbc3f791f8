package app.ui;

import com.nordevex.baobab.NearBackgroundService;

public final class NotifyIntervalCheck extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final NearBackgroundService service;
    public final long now;

    public NotifyIntervalCheck(NearBackgroundService service, long j) {
        super(1);
        this.service = service;
        this.now = j;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        b3.s_2.l(str, "");
        NearBackgroundService service = this.service;
        Long lastNotified = (Long) service.lastNotifiedAt.get(str);
        if (lastNotified == null) {
            lastNotified = 0L;
        }
        return Boolean.valueOf(this.now - lastNotified.longValue() >= service.intervalMs);
    }
}
