/*
 * Holds one chat item and an ActivityHost, and performs the action chosen by kind when called with
 * no arguments. invoke always ends in execute, which reads kind again. Kind 0 starts background
 * work from the item id. Kind 1 writes the item's id, title, target URL and style into
 * ActivityHost's static pending fields and redraws. Every other kind opens a delete confirmation
 * whose positive button hands the item to DialogClickHandler.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Runs one action on a chat item chosen by kind. Kind 0 prepares in the background, kind 1 stages
 * the item as the pending preview and refreshes, and any other kind asks to confirm deletion.
 */
public final class QrItemAction extends Lambda implements Function0 {
    public final ChatItem item;
    public final int kind;
    public final ActivityHost host;

    /**
     * This constructor always sets kind 1.
     */
    public QrItemAction(ChatItem chatItem, ActivityHost activityHost) {
        super(0);
        this.kind = 1;
        this.item = chatItem;
        this.host = activityHost;
    }

    /**
     * Kind may be any int; every value other than 0 and 1 leads to the delete dialog.
     */
    public QrItemAction(ActivityHost activityHost, ChatItem chatItem, int kind) {
        super(0);
        this.kind = kind;
        this.host = activityHost;
        this.item = chatItem;
    }

    @Override
    public final Object invoke() {
        Unit unitValue = Unit.INSTANCE;
        // Every branch calls execute, which chooses its behaviour from kind.
        switch (this.kind) {
            case 0:
                execute();
                return unitValue;
            case 1:
                execute();
                return unitValue;
            default:
                execute();
                return unitValue;
        }
    }

    public final void execute() {
        final ActivityHost activityHost = this.host;
        ChatItem chatItem = this.item;
        switch (this.kind) {
            case 0:
                // Only the id string goes to the thread's runnable, read once here, so the work
                // uses the id the item had at this moment.
                final String itemId = chatItem.itemId;
                activityHost.showToast("Préparation Tara…");
                // The kind 0 work runs on a new thread after the toast. Nothing here waits for it.
                new Thread(new androidx.activity.DispatchRunnable(activityHost, 21, itemId)).start();
                return;
            case 1:
                String pendingId = chatItem.itemId;
                // The pending fields are static on ActivityHost, so every host sees the last
                // staged item. Title and content must be non-null.
                ActivityHost.pendingId = pendingId;
                String title = chatItem.title;
                Intrinsics.checkNotNullParameter(title, "<set-?>");
                ActivityHost.pendingTitle = title;
                String content = chatItem.targetUrl;
                Intrinsics.checkNotNullParameter(content, "<set-?>");
                ActivityHost.pendingUrl = content;
                // defaultStyle is replaced before onRefresh runs, so the redraw already uses the
                // item's style.
                ActivityHost.defaultStyle = QrStyle.copy(chatItem.style, null, 131071);
                activityHost.onRefresh.invoke();
                return;
            default:
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activityHost.activity);
                // The title is concatenated as is, so a null title shows as the text null.
                alertBuilder.setTitle("Supprimer « " + chatItem.title + " » ?");
                // Kind 4 falls to the default branch of DialogClickHandler, which deletes the item
                // and saves.
                alertBuilder.setPositiveButton("Supprimer", new DialogClickHandler(activityHost, 4, chatItem));
                // A null listener on Annuler only dismisses the dialog.
                alertBuilder.setNegativeButton("Annuler", null);
                alertBuilder.show();
                return;
        }
    }

}
