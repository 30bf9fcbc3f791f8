package app.ui;

import android.widget.EditText;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Receives a send result and posts UiUpdateTask kind 0 through runOnUiThread. That task edits an
 * EditText and shows a toast, and Android views may be touched only on the main thread.
 */
public final class PeerUpdateLambda extends Lambda implements Function1 {
    public final ChatFragment owner;
    public final EditText input;
    public final String peerId;
    public final String title;

    public PeerUpdateLambda(EditText editText, ChatFragment nearHubScreen, String str, String str2) {
        super(1);
        this.owner = nearHubScreen;
        this.input = editText;
        this.peerId = str;
        this.title = str2;
    }

    @Override // functions.FunctionOne
    public final Object invoke(Object obj) {
        ActionResult actionResult = (ActionResult) obj;
        Intrinsics.checkNotNullParameter(actionResult, "it");
        ChatFragment nearHubScreen = this.owner;
        nearHubScreen.activity.runOnUiThread(new UiUpdateTask(this.input, nearHubScreen, this.peerId, this.title, actionResult));
        return Unit.INSTANCE;
    }
}
