package app.ui;

import android.widget.EditText;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable with two shapes picked by constructor. Kind 0 finishes a send, and kind 1 records a
 * fetched member name. Fields change role between shapes: in kind 1, target holds the chat's peer
 * id and peerId holds the member id.
 */
public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final Object target;
    public final ChatFragment owner;
    public final String peerId;
    public final String title;
    public final Object payload;

    public UiUpdateTask(EditText editText, ChatFragment nearHubScreen, String str, String str2, ActionResult actionResult) {
        this.kind = 0;
        this.target = editText;
        this.owner = nearHubScreen;
        this.peerId = str;
        this.title = str2;
        this.payload = actionResult;
    }

    public UiUpdateTask(String str, String str2, String str3, ChatFragment nearHubScreen, NearGroup nearGroup) {
        this.kind = 1;
        this.peerId = str;
        this.title = str2;
        this.target = str3;
        this.owner = nearHubScreen;
        this.payload = nearGroup;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = this.title;
        String str2 = this.peerId;
        ChatFragment nearHubScreen = this.owner;
        Object obj = this.payload;
        Object obj2 = this.target;
        switch (this.kind) {
            case 0:
                EditText editText = (EditText) obj2;
                ActionResult actionResult = (ActionResult) obj;
                Intrinsics.checkNotNullParameter(editText, "$input");
                Intrinsics.checkNotNullParameter(nearHubScreen, "this$0");
                Intrinsics.checkNotNullParameter(str2, "$peerId");
                Intrinsics.checkNotNullParameter(str, "$titleName");
                Intrinsics.checkNotNullParameter(actionResult, "$it");
                editText.setText("");
                ChatFragment.companion.getClass();
                // The input and reply target are cleared before the chat reopens, so the redrawn
                // chat shows no stale reply.
                ChatFragment.replyTarget = null;
                String str3 = ChatFragment.currentChatKey;
                // Reopens the currently selected chat if there is one, else the peer this task was
                // built for.
                nearHubScreen.openChat(str3 != null ? str3 : str2, str, false);
                boolean z = actionResult.ok;
                String str4 = actionResult.message;
                // On failure the toast gets a hint to start the scan and stay within 1–2 m.
                if (!z) {
                    str4 = str4 + " — sans Internet, lancez le scan et restez à 1–2 m";
                }
                nearHubScreen.showToast(str4);
                return;
            default:
                String str5 = (String) obj2;
                NearGroup nearGroup = (NearGroup) obj;
                Intrinsics.checkNotNullParameter(str2, "$id");
                Intrinsics.checkNotNullParameter(str5, "$peerId");
                Intrinsics.checkNotNullParameter(nearHubScreen, "this$0");
                // The member leaves the pending set whether or not a name came back.
                ChatFragment.pendingProfileIds.remove(str2);
                // A real name is stored, and the chat is redrawn only if this group is the open
                // one. Its title falls back to currentPeerName, then the group name, then
                // "Groupe".
                if (str != null) {
                    ChatFragment.companion.getClass();
                    ChatFragment.memberNames.put(str2, str);
                    if (Intrinsics.areEqual(ChatFragment.currentChatKey, str5)) {
                        String str6 = ChatFragment.currentPeerName;
                        if (str6 == null) {
                            String groupName = nearGroup != null ? nearGroup.name : null;
                            str6 = groupName != null ? groupName : "Groupe";
                        }
                        nearHubScreen.openChat(str5, str6, false);
                        return;
                    }
                    return;
                }
                ChatFragment.companion.getClass();
                // Without a name an empty placeholder is stored, but it never replaces a name
                // already known.
                ChatFragment.memberNames.putIfAbsent(str2, "");
                return;
        }
    }
}
