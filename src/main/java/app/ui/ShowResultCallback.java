/*
 * Receives the result of a voice send and moves its handling onto the UI thread of the screen's
 * activity.
 */
package app.ui;

import android.app.Activity;
import kotlin.jvm.internal.Intrinsics;

public final class ShowResultCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final NearHubScreen fragment;
    public final String peerId;
    public final String titleName;
    public final String filePath;
    public final String caption;
    public final long durationMs;

    public ShowResultCallback(NearHubScreen fragment, String peerId,
                                    String titleName, String filePath, String caption, long durationMs) {
        super(1);
        this.fragment = fragment;
        this.peerId = peerId;
        this.titleName = titleName;
        this.filePath = filePath;
        this.caption = caption;
        this.durationMs = durationMs;
    }

    @Override
    public final Object invoke(Object value) {
        // The argument must be an ActionResult: another type throws ClassCastException, and null
        // fails the Kotlin null check.
        ActionResult r = (ActionResult) value;
        Intrinsics.checkNotNullParameter(r, "r");
        NearHubScreen fragment = this.fragment;
        Activity activity = fragment.activity;
        // The new VoiceSendTask carries the result together with the captured peer, title, file,
        // caption and duration, so the UI-thread work sees the same values this callback was built
        // with.
        activity.runOnUiThread(new VoiceSendTask(r, fragment, peerId, titleName,
                filePath, caption, durationMs));
        return kotlin.Unit.INSTANCE;
    }
}
