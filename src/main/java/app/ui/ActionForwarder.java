package app.ui;

import java.util.concurrent.ExecutorService;
import kotlin.jvm.internal.Intrinsics;

/**
 * The action runs on whichever thread runs this Runnable. The default kind first reads
 * MailApi.executor, which triggers MailApi's static initialisation if it has not run yet.
 */
public final class ActionForwarder implements Runnable {

    public final int kind;

    public final kotlin.jvm.functions.Function0 action;

    public ActionForwarder(kotlin.jvm.functions.Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void run() {
        kotlin.jvm.functions.Function0 action = this.action;
        switch(this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(action, "$tmp0");
                action.invoke();
                break;
            case 1:
                Intrinsics.checkNotNullParameter(action, "$tmp0");
                action.invoke();
                break;
            default:
                ExecutorService executor = MailApi.executor;
                Intrinsics.checkNotNullParameter(action, "$tmp0");
                action.invoke();
        }
    }
}
