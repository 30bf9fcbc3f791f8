package app.ui;

/**
 * "J'ai payé": asks the repository for the Tara status of the session's product (not silent, so only
 * a server-confirmed payment counts), then applies the result on the UI thread: status text, receipt,
 * pay session closed when paid, toast and redraw of the QR screen.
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
        final QrPayResult result = host.store.checkTaraStatus(host.activity, session.productId, false);
        host.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityHost.lastUrl = result.message;
                if (result.ok && result.receipt != null) {
                    ActivityHost.pendingListener = result.receipt;
                    ActivityHost.logoCache = null;
                }
                host.showToast(result.message);
                host.onRefresh.invoke();
            }
        });
    }
}
