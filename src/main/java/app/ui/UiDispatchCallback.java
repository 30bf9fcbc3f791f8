package app.ui;

import android.app.Activity;
import kotlin.jvm.internal.Intrinsics;

public final class UiDispatchCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final Object callback;
    public final ChatFragment host;
    public final String text;

    public UiDispatchCallback(NearMessage message, ChatFragment host, String str) {
        super(1);
        this.mode = 0;
        this.host = host;
        this.callback = message;
        this.text = str;
    }

    public UiDispatchCallback(ChatFragment host, String str, Runnable widget) {
        super(1);
        this.mode = 1;
        this.host = host;
        this.text = str;
        this.callback = widget;
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unitValue = kotlin.Unit.INSTANCE;
        int i = this.mode;
        String str = this.text;
        Object callback = this.callback;
        ChatFragment chatFragment = this.host;
        switch (i) {
            case 0:
                ActionResult actionResult = (ActionResult) obj;
                Intrinsics.checkNotNullParameter(actionResult, "");
                Activity activity = chatFragment.activity;
                NearMessage nearMessage = (NearMessage) callback;
                activity.runOnUiThread(new PeerUpdateTask(chatFragment, nearMessage, str, actionResult));
                return unitValue;
            default:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                Activity activity2 = chatFragment.activity;
                Runnable widget = (Runnable) callback;
                activity2.runOnUiThread(new ToastTask(booleanValue, chatFragment, str, widget));
                return unitValue;
        }
    }
}
