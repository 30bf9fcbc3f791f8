/*
 * Receives an ActionResult for a send and moves the screen update onto the UI thread. It wraps the
 * input field, screen, peer ID, title and result in a kind 0 UiUpdateTask and passes it to the
 * activity's runOnUiThread.
 */
package app.ui;

import android.widget.EditText;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class PeerUpdateLambda extends Lambda implements Function1 {
    public final NearHubScreen owner;
    public final EditText input;
    public final String peerId;
    public final String title;

    public PeerUpdateLambda(EditText input, NearHubScreen owner, String peerId, String title) {
        super(1);
        this.owner = owner;
        this.input = input;
        this.peerId = peerId;
        this.title = title;
    }

    @Override // functions.FunctionOne
    public final Object invoke(Object obj) {
        ActionResult actionResult = (ActionResult) obj;
        Intrinsics.checkNotNullParameter(actionResult, "it");
        NearHubScreen owner = this.owner;
        // runOnUiThread runs the task at once on the UI thread and otherwise posts it, so invoke
        // can be called from any thread.
        owner.activity.runOnUiThread(new UiUpdateTask(this.input, owner, this.peerId, this.title, actionResult));
        return Unit.INSTANCE;
    }
}
