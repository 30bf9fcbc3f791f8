/*
 * Calls TypingIndicator.showTyping with the store and the id captured at construction, on
 * whichever thread runs it. The two kinds differ only in the names used in their null checks, so
 * either one throws on a null store or id before the call.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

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
                Intrinsics.checkNotNullParameter(nearStore, "$store");
                Intrinsics.checkNotNullParameter(chatKey, "$open");
                // Touching the companion is only a null check; showTyping is called statically.
                NearHubScreen.companion.getClass();
                TypingIndicator.showTyping(nearStore, chatKey);
                return;
            default:
                NearStore store = this.store;
                String peerId = this.peerId;
                Intrinsics.checkNotNullParameter(store, "$store");
                Intrinsics.checkNotNullParameter(peerId, "$peerId");
                NearHubScreen.companion.getClass();
                TypingIndicator.showTyping(store, peerId);
                return;
        }
    }
}
