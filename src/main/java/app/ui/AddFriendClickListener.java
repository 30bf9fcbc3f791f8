package app.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;
import text.StringTruncator;
import text.StringUtils;
import util.Checks;

public final class AddFriendClickListener implements DialogInterface.OnClickListener {
    public final EditText idInput;
    public final ChatFragment owner;
    public final EditText nameInput;

    public AddFriendClickListener(EditText idInput, ChatFragment owner, EditText nameInput) {
        this.idInput = idInput;
        this.owner = owner;
        this.nameInput = nameInput;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        EditText idInput = this.idInput;
        Checks.checkParameter(idInput, "$idInput");
        ChatFragment nearHubScreen = this.owner;
        Checks.checkParameter(nearHubScreen, "this$0");
        EditText nameInput = this.nameInput;
        Checks.checkParameter(nameInput, "$nameInput");
        Editable idText = idInput.getText();
        String friendId = AliasUtil.normalizeId(idText != null ? idText.toString() : null);
        // A null result from normalizeId rejects the input. An empty field reaches it as null.
        if (friendId == null) {
            nearHubScreen.showToast("ID invalide — collez l’UUID complet");
            return;
        }
        NearStore nearStore = nearHubScreen.store;
        // Comparing the normalized id stops users adding themselves.
        if (Checks.equal(friendId, nearStore.loadProfile().userId)) {
            nearHubScreen.showToast("C’est votre propre ID");
            return;
        }
        Editable nameText = nameInput.getText();
        String name = nameText != null ? StringUtils.trim(nameText.toString()).toString() : null;
        if (name == null) {
            name = "";
        }
        // A blank name falls back to "Ami " plus the first six characters of the id, e.g. id
        // "3f2a9c81-..." gives "Ami 3f2a9c".
        if (StringUtils.isBlank(name)) {
            name = "Ami ".concat(StringTruncator.take(6, friendId));
        }
        nearStore.saveFriend(new NearFriend(friendId, name, null, null, 0L, null, null, 124, null));
        // The current chat is set before onRefresh so the refreshed screen opens on the new
        // friend.
        ChatFragment.currentChatKey = friendId;
        ChatFragment.currentPeerName = name;
        nearHubScreen.onRefresh.invoke();
    }
}
