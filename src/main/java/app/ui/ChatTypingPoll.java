package app.ui;

/**
 * Delayed typing poll of an open one-to-one chat (posted 1.2 s after render): asks Near Cloud
 * whether the peer is typing (ChatNetworkTask kind 1); the answer reaches ToastTask through
 * UiDispatchCallback mode 1, which records it and asks again while the same chat stays open.
 */
public final class ChatTypingPoll implements Runnable {
    public final NearHubScreen owner;
    public final String peerId;

    public ChatTypingPoll(NearHubScreen owner, String peerId) {
        this.owner = owner;
        this.peerId = peerId;
    }

    @Override
    public void run() {
        NearStore store = this.owner.store;
        // Surrounding spaces and any trailing slashes are removed, so "api/ " becomes "api". A
        // blank setting yields an empty base, and the method returns with no request.
        String base = kotlin.text.StringsKt.trimEnd(store.getApiUrl().trim(), new char[]{'/'});
        if (base.isEmpty()) {
            return;
        }
        String myId = store.loadProfile().userId;
        // Starts a non-daemon thread at once with default priority and no name. This runnable is
        // handed to UiDispatchCallback so that the same poll can be posted again.
        kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1,
                new ChatNetworkTask(this.peerId, base, myId, new UiDispatchCallback(this.owner, this.peerId, this), 1));
    }
}
