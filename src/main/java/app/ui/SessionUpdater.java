/*
 * run blocks its thread for the whole checkTaraStatus call and posts only the outcome to the main
 * thread. The session's productId is read when run executes, not when the updater is built.
 */
package app.ui;

/**
 * "J'ai payé": asks the repository for the Tara status of the session's product (not silent, so only
 * a server-confirmed payment counts), then applies the result on the UI thread through DispatchRunnable: status
 * text, receipt, pay session closed when paid, toast and redraw of the QR screen.
 */
public final class SessionUpdater implements Runnable {
    public final ActivityHost host;
    public final TaraPaySession session;

    public SessionUpdater(ActivityHost host, TaraPaySession session) {
        this.host = host;
        this.session = session;
    }

    @Override
    public void run() {
        // The host's store and activity are read here at run time, so they are the ones current
        // when the check starts.
        QrPayResult result = host.store.checkTaraStatus(host.activity, session.productId, false);
        // DispatchRunnable's payment-result branch (any kind it has no case for) applies it.
        host.activity.runOnUiThread(new androidx.activity.DispatchRunnable(result, 3, host));
    }
}
