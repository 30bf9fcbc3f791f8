/*
 * A Runnable that carries one of two NearHubScreen UI updates, selected by a kind fixed in the
 * constructor. Kind 0 follows a send: it clears the input field, drops the reply target, reopens
 * the current chat and toasts the result. Kind 1 follows a member-name lookup: it stores the name
 * in the shared memberNames map and redraws the group chat if that group is open.
 */
package app.ui;

import android.widget.EditText;
import kotlin.jvm.internal.Intrinsics;

public final class UiUpdateTask implements Runnable {
    /**
     * The first constructor sets 0 and the second sets 1. run sends every value other than 0 to
     * the member-name branch.
     */
    public final int kind;
    public final Object target;
    public final NearHubScreen owner;
    public final String peerId;
    public final String title;
    public final Object payload;

    public UiUpdateTask(EditText input, NearHubScreen owner, String peerId, String titleName, ActionResult result) {
        this.kind = 0;
        this.target = input;
        this.owner = owner;
        this.peerId = peerId;
        this.title = titleName;
        this.payload = result;
    }

    /**
     * The arguments are shuffled into the fields: memberId goes to peerId, the group key peerId
     * goes to target, and the group goes to payload.
     */
    public UiUpdateTask(String memberId, String name, String peerId, NearHubScreen owner, NearGroup group) {
        this.kind = 1;
        this.peerId = memberId;
        this.title = name;
        this.target = peerId;
        this.owner = owner;
        this.payload = group;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String title = this.title;
        String peerId = this.peerId;
        NearHubScreen nearHubScreen = this.owner;
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                EditText editText = (EditText) target;
                ActionResult actionResult = (ActionResult) payload;
                Intrinsics.checkNotNullParameter(editText, "$input");
                Intrinsics.checkNotNullParameter(nearHubScreen, "this$0");
                Intrinsics.checkNotNullParameter(peerId, "$peerId");
                Intrinsics.checkNotNullParameter(title, "$titleName");
                Intrinsics.checkNotNullParameter(actionResult, "$it");
                editText.setText("");
                NearHubScreen.companion.getClass();
                // The reply target is static screen state, so clearing it drops any pending reply
                // after the message has been handled.
                NearHubScreen.replyTarget = null;
                String currentKey = NearHubScreen.currentChatKey;
                // The chat open at this moment wins over the peer the send was made for. peerId is
                // used only when no chat key is set.
                nearHubScreen.openChat(currentKey != null ? currentKey : peerId, title, false);
                boolean ok = actionResult.ok;
                String message = actionResult.message;
                if (!ok) {
                    // A failed result gets an offline hint appended. For example, "Échec" becomes
                    // "Échec — sans Internet, lancez le scan et restez à 1–2 m".
                    message = message + " — sans Internet, lancez le scan et restez à 1–2 m";
                }
                nearHubScreen.toast(message);
                return;
            default:
                String groupKey = (String) target;
                NearGroup nearGroup = (NearGroup) payload;
                Intrinsics.checkNotNullParameter(peerId, "$id");
                Intrinsics.checkNotNullParameter(groupKey, "$peerId");
                Intrinsics.checkNotNullParameter(nearHubScreen, "this$0");
                // The member leaves the pending set whether or not a name came back.
                NearHubScreen.pendingProfileIds.remove(peerId);
                if (title != null) {
                    NearHubScreen.companion.getClass();
                    NearHubScreen.memberNames.put(peerId, title);
                    // Only the currently open group is redrawn. Its title falls back from
                    // currentPeerName to the group's name and then to "Groupe".
                    if (Intrinsics.areEqual(NearHubScreen.currentChatKey, groupKey)) {
                        String chatTitle = NearHubScreen.currentPeerName;
                        if (chatTitle == null) {
                            String groupName = nearGroup != null ? nearGroup.name : null;
                            chatTitle = groupName != null ? groupName : "Groupe";
                        }
                        nearHubScreen.openChat(groupKey, chatTitle, false);
                        return;
                    }
                    return;
                }
                NearHubScreen.companion.getClass();
                // With no name, the member is recorded with an empty name. putIfAbsent keeps a
                // name that is already known.
                NearHubScreen.memberNames.putIfAbsent(peerId, "");
                return;
        }
    }
}
