package app.ui;

import android.app.Activity;
import kotlin.jvm.internal.Intrinsics;

public final class ShowResultCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final ChatFragment fragment;
    public final String peerId;
    public final String filePath;
    public final String mimeType;
    public final String fileName;
    public final long durationMs;

    public ShowResultCallback(ChatFragment fragment, String peerId,
                                    String filePath, String mimeType, String fileName, long durationMs) {
        super(1);
        this.fragment = fragment;
        this.peerId = peerId;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.fileName = fileName;
        this.durationMs = durationMs;
    }

    /**
     * The result may arrive off the UI thread. runOnUiThread hands it to VoiceSendTask on the UI
     * thread, running at once if already there. A null activity would throw here.
     */
    @Override
    public final Object invoke(Object value) {
        ActionResult r = (ActionResult) value;
        Intrinsics.checkNotNullParameter(r, "r");
        ChatFragment fragment = this.fragment;
        Activity activity = fragment.activity;
        activity.runOnUiThread(new VoiceSendTask(r, fragment, peerId, filePath,
                mimeType, fileName, durationMs));
        return kotlin.Unit.INSTANCE;
    }
}
