/*
 * Adapts a one-argument Kotlin function to the send result. invoke casts its argument to
 * ActionResult and posts a PeerUpdateTask built from the stored message, screen and title. Posting
 * through the screen's activity keeps this UI work on the main thread, whatever thread calls
 * invoke.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Result callback of the Internet fallback (NearMessaging.loadConversations after a message that no
 * radio path sent): on the UI thread it reopens the chat of the message and reports the outcome
 * (PeerUpdateTask mode 0).
 */
public final class OnlineSendLambda extends Lambda implements Function1 {
    public final NearMessage outgoing;
    public final NearHubScreen fragment;
    public final String titleName;

    public OnlineSendLambda(NearMessage outgoing, NearHubScreen fragment, String titleName) {
        super(1);
        this.outgoing = outgoing;
        this.fragment = fragment;
        this.titleName = titleName;
    }

    @Override
    public Object invoke(Object result) {
        ActionResult r = (ActionResult) result;
        fragment.activity.runOnUiThread(new PeerUpdateTask(fragment, outgoing, titleName, r));
        return Unit.INSTANCE;
    }
}
