package app.ui;

import kotlin.jvm.internal.Intrinsics;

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
                Intrinsics.checkNotNullParameter(nearStore, "$store");
                Intrinsics.checkNotNullParameter(open, "$open");
                ChatFragment.companion.getClass();
                TypingIndicator.showTyping(nearStore, open);
                return;
            default:
                NearStore nearStore2 = this.store;
                String peer = this.peerId;
                Intrinsics.checkNotNullParameter(nearStore2, "$store");
                Intrinsics.checkNotNullParameter(peer, "$peerId");
                ChatFragment.companion.getClass();
                TypingIndicator.showTyping(nearStore2, peer);
                return;
        }
    }
}
