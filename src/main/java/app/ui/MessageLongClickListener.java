/*
 * Long-press handler for a chat message. It shows a dialog with four options (react, reply,
 * forward, copy) and passes the chosen index to a DialogClickListener built with kind 0, the
 * message and the screen.
 */
package app.ui;

import android.view.View;

import android.app.AlertDialog;

public final class MessageLongClickListener implements View.OnLongClickListener {
    public final NearHubScreen owner;
    public final NearMessage message;

    public MessageLongClickListener(NearHubScreen owner, NearMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final boolean onLongClick(View it) {
        NearHubScreen owner = this.owner;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
        NearMessage msg = this.message;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(msg, "$msg");
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        CharSequence[] options = new String[]{"Réagir", "Répondre", "Transférer", "Copier"};
        builder.setItems(options, new DialogClickListener(0, msg, owner));
        builder.show();
        // Returning true marks the long click as consumed.
        return true;
    }
}
