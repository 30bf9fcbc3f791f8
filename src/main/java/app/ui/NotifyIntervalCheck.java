package app.ui;

import com.nordevex.baobab.NearBackgroundService;
import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkNotNullParameter(str, "");
        NearBackgroundService service = this.service;
        Long lastNotified = (Long) service.lastNotifiedAt.get(str);
        if (lastNotified == null) {
            lastNotified = 0L;
        }
        return Boolean.valueOf(this.now - lastNotified.longValue() >= service.intervalMs);
    }
}
