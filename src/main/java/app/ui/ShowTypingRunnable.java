package app.ui;

/**
 * Shows the peer's typing label through TypingIndicator.showTyping. Both kinds make the same call.
 */
public final class ShowTypingRunnable implements Runnable {
    public final NearStore store;
    public final String peerId;
    public final int kind;

    public ShowTypingRunnable(NearStore store, String peerId, int kind) {
        this.kind = kind;
        this.store = store;
        this.peerId = peerId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                NearStore nearStore = this.store;
                String chatKey = this.peerId;
                b3.s_2.l(nearStore, "$store");
                b3.s_2.l(chatKey, "$open");
                ChatFragment.companion.getClass();
                TypingIndicator.showTyping(nearStore, chatKey);
                return;
            default:
                NearStore store = this.store;
                String peerId = this.peerId;
                b3.s_2.l(store, "$store");
                b3.s_2.l(peerId, "$peerId");
                ChatFragment.companion.getClass();
                TypingIndicator.showTyping(store, peerId);
                return;
        }
    }
}
