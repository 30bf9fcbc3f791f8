package app.ui;

import java.util.concurrent.ExecutorService;

/**
 * The action runs on whichever thread runs this Runnable. The default kind first reads
 * MailApi.executor, which triggers MailApi's static initialisation if it has not run yet.
 */
public final class ActionForwarder implements Runnable {

    public final int kind;

    public final kotlin.jvm.functions.Function0 action;

    public ActionForwarder(kotlin.jvm.functions.Function0 actionCallback, int kind) {
        this.kind = kind;
        this.action = actionCallback;
    }

    @Override
    public void run() {
        int kind = this.kind;
        kotlin.jvm.functions.Function0 action = this.action;
        switch(kind) {
            case 0:
                b3.s_2.l(action, "$tmp0");
                action.invoke();
                break;
            case 1:
                b3.s_2.l(action, "$tmp0");
                action.invoke();
                break;
            default:
                ExecutorService executor = MailApi.executor;
                b3.s_2.l(action, "$tmp0");
                action.invoke();
        }
    }
}
