/*
 * Runnable with two behaviours chosen by kind. Kind 0 calls sendTyping(peerId, true) for the peer.
 * Any other kind toasts a playback failure and then stops playback for that peer.
 */
package app.ui;

public final class PeerStatusRunnable implements Runnable {
    public final String peerId;
    public final NearHubScreen owner;
    /**
     * Only 0 is singled out, so every other value takes the playback-failure branch.
     */
    public final int kind;

    public PeerStatusRunnable(int kind, NearHubScreen owner, String peerId) {
        this.kind = kind;
        this.owner = owner;
        this.peerId = peerId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                NearHubScreen owner = this.owner;
                String peerId = this.peerId;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(peerId, "$peerId");
                owner.sendTyping(peerId, true);
                return;
            default:
                NearHubScreen chatFragment = this.owner;
                String playingPeerId = this.peerId;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatFragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(playingPeerId, "$peerId");
                // The toast goes up before stopPlayback runs for the same peer id.
                chatFragment.toast("Lecture impossible");
                chatFragment.stopPlayback(playingPeerId);
        }
    }
}
