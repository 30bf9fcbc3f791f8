package app.ui;

import android.app.Activity;

public final class UiDispatchCallback extends o3.h_2 implements n3.l_2 {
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

    public UiDispatchCallback(ChatFragment host, String str, androidx.appcompat.widget.k_2 widget) {
        super(1);
        this.mode = 1;
        this.host = host;
        this.text = str;
        this.callback = widget;
    }

    @Override
    public final Object g(Object obj) {
        a3.h_2 unitValue = a3.h_2.a;
        int i = this.mode;
        String str = this.text;
        Object callback = this.callback;
        ChatFragment chatFragment = this.host;
        switch (i) {
            case 0:
                ActionResult actionResult = (ActionResult) obj;
                b3.s_2.l(actionResult, "");
                Activity activity = chatFragment.activity;
                NearMessage nearMessage = (NearMessage) callback;
                activity.runOnUiThread(new PeerUpdateTask(chatFragment, nearMessage, str, actionResult));
                return unitValue;
            default:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                Activity activity2 = chatFragment.activity;
                androidx.appcompat.widget.k_2 widget = (androidx.appcompat.widget.k_2) callback;
                activity2.runOnUiThread(new ToastTask(booleanValue, chatFragment, str, widget));
                return unitValue;
        }
    }
}
