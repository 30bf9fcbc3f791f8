package app.ui;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Receives a profile lookup result and moves the header update onto the UI thread; the profile may
 * be null, which ChatHeaderUpdater treats as a failed lookup.
 */
public final class ChatMessageAction extends Lambda implements Function2 {
    public final boolean isLocal;
    public final String userId;
    public final ChatFragment screen;

    public ChatMessageAction(ChatFragment screen, String str, boolean z) {
        super(2);
        this.screen = screen;
        this.userId = str;
        this.isLocal = z;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ActionResult r = (ActionResult) obj;
        PublicProfile state = (PublicProfile) obj2;
        Intrinsics.checkNotNullParameter(r, "r");
        Activity activity = this.screen.activity;
        String str = this.userId;
        boolean isLocal = this.isLocal;
        activity.runOnUiThread(new ChatHeaderUpdater(state, str, this.screen, isLocal, r));
        return Unit.INSTANCE;
    }
}
