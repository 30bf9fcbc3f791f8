package app.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class AddFriendClickListener implements DialogInterface.OnClickListener {
    public final EditText idInput;
    public final ChatFragment owner;
    public final EditText nameInput;

    public AddFriendClickListener(EditText editText, ChatFragment nearHubScreen, EditText editText2) {
        this.idInput = editText;
        this.owner = nearHubScreen;
        this.nameInput = editText2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        EditText editText = this.idInput;
        Intrinsics.checkNotNullParameter(editText, "$idInput");
        ChatFragment nearHubScreen = this.owner;
        Intrinsics.checkNotNullParameter(nearHubScreen, "this$0");
        EditText editText2 = this.nameInput;
        Intrinsics.checkNotNullParameter(editText2, "$nameInput");
        Regex idPattern = AliasUtil.ID_PATTERN;
        Editable text = editText.getText();
        String b = AliasUtil.normalizeId(text != null ? text.toString() : null);
        // A null result from normalizeId rejects the input. An empty field reaches it as null.
        if (b == null) {
            nearHubScreen.showToast("ID invalide — collez l’UUID complet");
            return;
        }
        NearStore nearStore = nearHubScreen.store;
        // Comparing the normalized id stops users adding themselves.
        if (Intrinsics.areEqual(b, nearStore.loadProfile().userId)) {
            nearHubScreen.showToast("C’est votre propre ID");
            return;
        }
        Editable text2 = editText2.getText();
        String obj = text2 != null ? StringsKt.trim(text2.toString()).toString() : null;
        if (obj == null) {
            obj = "";
        }
        // A blank name falls back to "Ami " plus the first six characters of the id, e.g. id
        // "3f2a9c81-..." gives "Ami 3f2a9c".
        if (StringsKt.isBlank(obj)) {
            obj = "Ami ".concat(StringsKt.take(b, 6));
        }
        nearStore.saveFriend(new NearFriend(b, obj, null, null, 0L, null, null, 124, null));
        // The current chat is set before onRefresh so the refreshed screen opens on the new
        // friend.
        ChatFragment.currentChatKey = b;
        ChatFragment.currentPeerName = obj;
        nearHubScreen.onRefresh.invoke();
    }
}
