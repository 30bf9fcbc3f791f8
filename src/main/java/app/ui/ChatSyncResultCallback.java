/*
 * Holds the flush result from the earlier step and receives the pull result when invoke is called.
 * The two messages are joined into one toast and the hub is refreshed on the UI thread.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * End of "Synchroniser maintenant": after the outgoing queue was flushed (flush) and the message
 * pull finished (the ActionResult this receives), shows both outcomes and refreshes the hub on the
 * UI thread.
 */
public final class ChatSyncResultCallback extends Lambda implements Function1 {
    public final NearHubScreen owner;
    public final ActionResult flush;

    public ChatSyncResultCallback(NearHubScreen owner, ActionResult flush) {
        super(1);
        this.owner = owner;
        this.flush = flush;
    }

    @Override
    public final Object invoke(Object obj) {
        ActionResult pull = (ActionResult) obj;
        // For a flush message "A" and a pull message "B", the toast reads "A · B".
        String text = this.flush.message + " · " + pull.message;
        this.owner.activity.runOnUiThread(() -> {
            this.owner.toast(text);
            this.owner.onRefresh.invoke();
        });
        return Unit.INSTANCE;
    }
}
