package app.ui;

/**
 * Opens the given peer through NearHubCompanion.openPeer. Both kind values make the same call.
 */
public final class StoreOpenRunnable implements Runnable {
    public final NearStore store;
    public final String peerId;
    public final int kind;

    public StoreOpenRunnable(NearStore store, String peerId, int kind) {
        this.kind = kind;
        this.store = store;
        this.peerId = peerId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                NearStore nearStore = this.store;
                String open = this.peerId;
                b3.s_2.l(nearStore, "$store");
                b3.s_2.l(open, "$open");
                ChatFragment.companion.getClass();
                TypingIndicator.showTyping(nearStore, open);
                return;
            default:
                NearStore nearStore2 = this.store;
                String peer = this.peerId;
                b3.s_2.l(nearStore2, "$store");
                b3.s_2.l(peer, "$peerId");
                ChatFragment.companion.getClass();
                TypingIndicator.showTyping(nearStore2, peer);
                return;
        }
    }
}
