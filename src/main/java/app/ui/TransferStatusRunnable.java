/*
 * Reports the outcome of a NearHubScreen action as a toast, with the kind chosen at construction
 * deciding both the text and any follow-up step. Kind 0 also sends read receipts to every stored
 * friend. Kind 1 always refreshes the screen through onRefresh, while the default kind refreshes
 * it only on success. Kinds 2 to 4 show a fixed success text or the result's own message.
 */
package app.ui;

import java.util.ArrayList;

import app.nearby.NearMessaging;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TransferStatusRunnable implements Runnable {
    public final int kind;
    public final NearHubScreen owner;
    public final ActionResult result;

    public TransferStatusRunnable(NearHubScreen chatFragment, ActionResult actionResult, int kind) {
        this.kind = kind;
        this.owner = chatFragment;
        this.result = actionResult;
    }

    @Override
    public final void run() {
        ArrayList friendIds;
        // Kinds 3 and 4 keep this default text on success; kinds 1 and 2 always replace it, and
        // kinds 0, 5 and the default ignore it.
        String text = "Message transféré";
        ActionResult actionResult = this.result;
        NearHubScreen chatFragment = this.owner;
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(chatFragment, "this$0");
                Intrinsics.checkNotNullParameter(actionResult, "$r");
                chatFragment.toast(actionResult.message);
                NearStore nearStore = chatFragment.store;
                ArrayList<NearFriend> friends = nearStore.loadFriends();
                // The list is sized to the friend count, and ids are kept in the order loadFriends
                // returns them.
                friendIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(friends, 10));
                for (NearFriend nearFriend : friends) {
                    friendIds.add(nearFriend.userId);
                }
                // Receipts go to every stored friend, not only the open chat, with a CardBuilder
                // of kind 5 as the callback.
                NearMessaging.sendReadReceipts(nearStore, friendIds, new CardBuilder(chatFragment, 5));
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(chatFragment, "this$0");
                Intrinsics.checkNotNullParameter(actionResult, "$r");
                if (actionResult.ok) {
                    text = "Profil enregistré & publié";
                } else {
                    // Example: a failure with message "timeout" shows "Enregistré — timeout"; the
                    // refresh below runs either way.
                    text = "Enregistré — " + actionResult.message;
                }
                chatFragment.toast(text);
                // onRefresh is invoked whether or not publishing succeeded.
                chatFragment.onRefresh.invoke();
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(chatFragment, "this$0");
                Intrinsics.checkNotNullParameter(actionResult, "$r");
                if (actionResult.ok) {
                    text = "Média transféré";
                } else {
                    // On failure the result's message replaces the success text.
                    text = actionResult.message;
                }
                chatFragment.toast(text);
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(chatFragment, "this$0");
                Intrinsics.checkNotNullParameter(actionResult, "$it");
                if (!actionResult.ok) {
                    text = actionResult.message;
                }
                chatFragment.toast(text);
                return;
            }
            case 4: {
                Intrinsics.checkNotNullParameter(chatFragment, "this$0");
                Intrinsics.checkNotNullParameter(actionResult, "$it");
                if (!actionResult.ok) {
                    text = actionResult.message;
                }
                chatFragment.toast(text);
                return;
            }
            case 5: {
                Intrinsics.checkNotNullParameter(chatFragment, "this$0");
                Intrinsics.checkNotNullParameter(actionResult, "$r");
                // Kind 5 only shows the message, with no refresh and no receipts.
                chatFragment.toast(actionResult.message);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(chatFragment, "this$0");
                Intrinsics.checkNotNullParameter(actionResult, "$r");
                chatFragment.toast(actionResult.message);
                // The screen refreshes only after a successful result; on failure the toast is the
                // only effect.
                if (actionResult.ok) {
                    chatFragment.onRefresh.invoke();
                    return;
                }
                return;
            }
        }
    }
}
