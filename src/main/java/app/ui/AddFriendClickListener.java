/*
 * Handles the confirm button of an add-friend dialog. It reads an ID and an optional name from two
 * text fields and rejects input that yields no UUID or that matches the local profile's own user
 * ID. Otherwise it saves the friend through the screen's store, makes that friend the current chat
 * in NearHubScreen's static fields, and invokes the screen's refresh callback.
 */
package app.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AddFriendClickListener implements DialogInterface.OnClickListener {
    public final EditText idInput;
    public final NearHubScreen owner;
    public final EditText nameInput;

    public AddFriendClickListener(EditText idInput, NearHubScreen owner, EditText nameInput) {
        this.idInput = idInput;
        this.owner = owner;
        this.nameInput = nameInput;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        EditText idInput = this.idInput;
        Intrinsics.checkNotNullParameter(idInput, "$idInput");
        NearHubScreen nearHubScreen = this.owner;
        Intrinsics.checkNotNullParameter(nearHubScreen, "this$0");
        EditText nameInput = this.nameInput;
        Intrinsics.checkNotNullParameter(nameInput, "$nameInput");
        Editable idText = idInput.getText();
        // A field whose getText() is null passes null on to extractUuid. A null result here means
        // no usable UUID was found, and the method stops with a toast.
        String friendId = NameResolver.extractUuid(idText != null ? idText.toString() : null);
        if (friendId == null) {
            nearHubScreen.toast("ID invalide — collez l’UUID complet");
            return;
        }
        NearStore nearStore = nearHubScreen.store;
        // Adding yourself is refused by comparing the extracted ID with the userId of the stored
        // local profile.
        if (Intrinsics.areEqual(friendId, nearStore.loadProfile().userId)) {
            nearHubScreen.toast("C’est votre propre ID");
            return;
        }
        Editable nameText = nameInput.getText();
        String name = nameText != null ? StringsKt.trim(nameText.toString()).toString() : null;
        if (name == null) {
            name = "";
        }
        if (StringsKt.isBlank(name)) {
            // A blank or missing name falls back to "Ami " plus the first six characters of the
            // ID. For example, "1a2b3c4d-…" gives "Ami 1a2b3c".
            name = "Ami ".concat(StringsKt.take(friendId, 6));
        }
        nearStore.saveFriend(new NearFriend(friendId, name, null, null, 0L, null, null, 124, null));
        // The current chat key and peer name are static fields set before onRefresh is invoked, so
        // the refresh already sees the new friend as the open chat.
        NearHubScreen.currentChatKey = friendId;
        NearHubScreen.currentPeerName = name;
        nearHubScreen.onRefresh.invoke();
    }
}
