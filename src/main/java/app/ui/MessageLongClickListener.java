package app.ui;

import android.view.View;

import app.state.AlertBuilder;

public final class MessageLongClickListener implements View.OnLongClickListener {
    public final ChatFragment owner;
    public final ChatMessage message;

    public MessageLongClickListener(ChatFragment owner, ChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final boolean onLongClick(View it) {
        ChatFragment owner = this.owner;
        common.Checks.checkNotNullParameter(owner, "this$0");
        ChatMessage msg = this.message;
        common.Checks.checkNotNullParameter(msg, "$msg");
        // The item positions 0–3 reach DialogClickListener, so changing this order changes which
        // action each position means.
        AlertBuilder builder = new AlertBuilder(owner.activity);
        CharSequence[] options = new String[]{"Réagir", "Répondre", "Transférer", "Copier"};
        builder.setItems(options, new DialogClickListener(0, msg, owner));
        builder.show();
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
