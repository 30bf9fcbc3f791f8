/*
 * Deferred UI work for the nearby-chat hub, packed into a single `Runnable` that picks its branch
 * from `mode`. Each constructor fixes the mode and stores its arguments in the shared fields
 * `arg1`, `arg2` and `peerId`, whose meaning depends on the mode. `run` casts them back and calls
 * into `NearHubScreen`: it opens chats, shows toasts, and updates the screen's static `groups` and
 * `replyTarget`.
 */
package app.ui;

import app.nearby.NearMessaging;

import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

// Mode 0 opens a chat after sending, mode 1 refreshes the groups, mode 2 opens a chat after a reply.
public final class PeerUpdateTask implements Runnable {
    public final int mode;
    /**
     * Mode 0 stores the sent message here, mode 1 the group list, and mode 2 the title name.
     */
    public final Object arg1;
    /**
     * Mode 0 and mode 2 store an action result here; mode 1 stores the group id.
     */
    public final Object arg2;
    public final NearHubScreen owner;
    /**
     * In mode 0 this field holds the chat title rather than a peer id.
     */
    public final String peerId;

    public PeerUpdateTask(NearHubScreen owner, NearMessage result, String titleName, ActionResult r) {
        this.mode = 0;
        this.owner = owner;
        this.arg1 = result;
        this.peerId = titleName;
        this.arg2 = r;
    }

    public PeerUpdateTask(NearHubScreen owner, ActionResult r, String peerId, String titleName) {
        this.mode = 2;
        this.owner = owner;
        this.arg2 = r;
        this.peerId = peerId;
        this.arg1 = titleName;
    }

    public PeerUpdateTask(List list, String peerId, NearHubScreen owner, String gid) {
        this.mode = 1;
        this.arg1 = list;
        this.peerId = peerId;
        this.owner = owner;
        this.arg2 = gid;
    }

    @Override
    public final void run() {
        boolean hasGroup;
        int mode = this.mode;
        String peerOrTitle = this.peerId;
        NearHubScreen owner = this.owner;
        Object arg2 = this.arg2;
        Object arg1 = this.arg1;
        switch (mode) {
            case 0: {
                NearMessage result = (NearMessage) arg1;
                ActionResult r = (ActionResult) arg2;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(peerOrTitle, "$titleName");
                Intrinsics.checkNotNullParameter(r, "$it");
                // The chat opened is the one named by the message's own `peerId`, not by this
                // task's `peerId` field.
                String peerId = result.peerId;
                owner.openChat(peerId, peerOrTitle, false);
                boolean ok = r.ok;
                // A success with a count above zero shows its message, and a success with count
                // zero shows nothing. A failure adds a hint about scanning at close range, unless
                // `isNetworkError` matches the message, in which case nothing is shown.
                if (ok && r.count > 0) {
                    owner.toast(r.message);
                } else if (!ok && !NearMessaging.isNetworkError(r.message)) {
                    owner.toast(r.message + " — ou scan BLE à 1–2 m");
                }
                return;
            }
            case 1: {
                List list = (List) arg1;
                String gid = (String) arg2;
                Intrinsics.checkNotNullParameter(list, "$list");
                Intrinsics.checkNotNullParameter(peerOrTitle, "$peerId");
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(gid, "$gid");
                // The screen's static group list is replaced before the check below, even when the
                // user is viewing another chat.
                NearHubScreen.groups = list;
                // Members are reloaded only if the user is still in this chat and a group with id
                // `gid` is still in the new list.
                if (Intrinsics.areEqual(NearHubScreen.currentChatKey, peerOrTitle)) {
                    hasGroup = false;
                    if (!list.isEmpty()) {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            if (Intrinsics.areEqual(((NearGroup) it.next()).id, gid)) {
                                hasGroup = true;
                                break;
                            }
                        }
                    }
                    if (hasGroup) {
                        owner.loadGroupMembers(peerOrTitle);
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                ActionResult replyResult = (ActionResult) arg2;
                String titleName = (String) arg1;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(replyResult, "$r");
                Intrinsics.checkNotNullParameter(titleName, "$titleName");
                // The reply target is cleared before the chat opens, so a later send is not
                // treated as another reply.
                NearHubScreen.replyTarget = null;
                owner.toast(replyResult.message);
                owner.openChat(peerOrTitle, titleName, true);
                return;
            }
        }
    }
}
