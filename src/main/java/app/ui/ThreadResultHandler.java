package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One-argument callback. It posts a ResolveStatusTask with the captured title, subtitle, payload
 * and pending result, plus the incoming result, to the host's UI thread.
 */
public final class ThreadResultHandler extends Lambda implements Function1 {
    public final ActionResult pending;
    public final ChatFragment host;
    public final String title;
    public final String subtitle;
    public final String payload;

    public ThreadResultHandler(ChatFragment host, String title, String subtitle, String payload, ActionResult pending) {
        super(1);
        this.host = host;
        this.title = title;
        this.subtitle = subtitle;
        this.payload = payload;
        this.pending = pending;
    }

    @Override
    public final Object invoke(Object threadRes) {
        // The cast comes before the null check, so an argument of the wrong type fails with
        // ClassCastException first.
        ActionResult result = (ActionResult) threadRes;
        Intrinsics.checkNotNullParameter(result, "threadRes");
        host.activity.runOnUiThread(new ResolveStatusTask(title, subtitle, host, payload, pending, result));
        return Unit.INSTANCE;
    }
}
