package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One-argument callback. It posts a ResolveStatusTask with the captured resolved key, peer id, title
 * name and pull result, plus the incoming thread result, to the host's UI thread.
 */
public final class ThreadResultHandler extends Lambda implements Function1 {
    public final ActionResult pullRes;
    public final NearHubScreen host;
    public final String resolvedKey;
    public final String peerId;
    public final String titleName;

    public ThreadResultHandler(NearHubScreen host, String resolvedKey, String peerId, String titleName, ActionResult pullRes) {
        super(1);
        this.host = host;
        this.resolvedKey = resolvedKey;
        this.peerId = peerId;
        this.titleName = titleName;
        this.pullRes = pullRes;
    }

    @Override
    public final Object invoke(Object threadRes) {
        // The cast comes before the null check, so an argument of the wrong type fails with
        // ClassCastException first.
        ActionResult result = (ActionResult) threadRes;
        Intrinsics.checkNotNullParameter(result, "threadRes");
        host.activity.runOnUiThread(new ResolveStatusTask(resolvedKey, peerId, host, titleName, pullRes, result));
        return Unit.INSTANCE;
    }
}
