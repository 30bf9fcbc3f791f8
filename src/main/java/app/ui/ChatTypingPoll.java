package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Delayed typing poll of an open one-to-one chat (posted 1.2 s after render): asks Near Cloud
 * whether the peer is typing (ChatNetworkTask kind 1) and records the answer through
 * TypingIndicator.markTyping, which refreshes the typing label of the open chat.
 */
public final class ChatTypingPoll implements Runnable {
    public final ChatFragment owner;
    public final String peerId;

    public ChatTypingPoll(ChatFragment owner, String peerId) {
        this.owner = owner;
        this.peerId = peerId;
    }

    @Override
    public void run() {
        NearStore store = this.owner.store;
        String base = kotlin.text.StringsKt.trimEnd(store.getApiUrl().trim(), new char[]{'/'});
        if (base.isEmpty()) {
            return;
        }
        String myId = store.loadProfile().userId;
        Function1 onResult = typing -> {
            boolean on = Boolean.TRUE.equals(typing);
            ChatFragment.uiHandler.post(() -> TypingIndicator.markTyping(store, this.peerId, on));
            return Unit.INSTANCE;
        };
        kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new ChatNetworkTask(this.peerId, base, myId, onResult, 1));
    }
}
