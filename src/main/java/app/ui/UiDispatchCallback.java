/*
 * One-argument callback with two modes, each posting a Runnable onto the host screen's activity UI
 * thread. Mode 0, built from a message and a title name, takes an ActionResult and posts a
 * PeerUpdateTask. Mode 1, built from a peer id and a widget Runnable, takes a Boolean typing flag
 * and posts a ToastTask.
 */
package app.ui;

import android.app.Activity;
import kotlin.jvm.internal.Intrinsics;

public final class UiDispatchCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int mode;
    /**
     * Holds a NearMessage in mode 0 and a Runnable in mode 1; invoke casts it to match.
     */
    public final Object callback;
    public final NearHubScreen host;
    /**
     * Holds the title name in mode 0 and the peer id in mode 1.
     */
    public final String text;

    public UiDispatchCallback(NearMessage message, NearHubScreen host, String titleName) {
        super(1);
        this.mode = 0;
        this.host = host;
        this.callback = message;
        this.text = titleName;
    }

    public UiDispatchCallback(NearHubScreen host, String peerId, Runnable widget) {
        super(1);
        this.mode = 1;
        this.host = host;
        this.text = peerId;
        this.callback = widget;
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unitValue = kotlin.Unit.INSTANCE;
        String text = this.text;
        Object callback = this.callback;
        NearHubScreen chatFragment = this.host;
        switch (this.mode) {
            case 0:
                ActionResult actionResult = (ActionResult) obj;
                Intrinsics.checkNotNullParameter(actionResult, "");
                Activity activity = chatFragment.activity;
                NearMessage nearMessage = (NearMessage) callback;
                activity.runOnUiThread(new PeerUpdateTask(chatFragment, nearMessage, text, actionResult));
                return unitValue;
            default:
                // The argument must be a non-null Boolean here, since a null fails at unboxing.
                boolean typing = ((Boolean) obj).booleanValue();
                Activity uiActivity = chatFragment.activity;
                Runnable widget = (Runnable) callback;
                uiActivity.runOnUiThread(new ToastTask(typing, chatFragment, text, widget));
                return unitValue;
        }
    }
}
