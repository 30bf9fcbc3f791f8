/*
 * Action on a payment session. Kind 0 opens the session's payUrl through ActivityHost.openLink.
 * Any other kind shows a "checking" toast and runs a SessionUpdater for the host and session.
 */
package app.ui;

public final class TransferStartAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ActivityHost owner;
    public final TaraPaySession target;
    public final int kind;

    public TransferStartAction(ActivityHost owner, TaraPaySession target, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (kind) {
            case 0: {
                runAction();
                return unit;
            }
            default: {
                runAction();
                return unit;
            }
        }
    }

    public final void runAction() {
        switch (kind) {
            case 0: {
                TaraPaySession r = target;
                ActivityHost.openLink(owner, r.payUrl);
                return;
            }
            default: {
                ActivityHost h = owner;
                h.showToast("Vérification…");
                // The toast shows first. The update then runs on a new thread, so the calling
                // thread is not blocked while it checks.
                new Thread(new SessionUpdater(h, target)).start();
                return;
            }
        }
    }
}
