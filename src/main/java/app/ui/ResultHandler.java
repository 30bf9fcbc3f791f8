package app.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * The result goes through runOnUiThread, so MediaSendTask runs on the UI thread whichever thread
 * calls invoke.
 */
public final class ResultHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final String fileName;
    public final String mediaKind;
    public final NearHubScreen owner;
    public final String localPath;
    public final String chatId;
    public final String mimeType;

    @Override
    public final Object invoke(Object obj) {
        ActionResult actionResult = (ActionResult) obj;
        Intrinsics.checkNotNullParameter(actionResult, "r");
        this.owner.activity.runOnUiThread(new MediaSendTask(actionResult, this.owner, this.chatId, this.localPath, this.mediaKind, this.mimeType, this.fileName));
        return kotlin.Unit.INSTANCE;
    }

    public ResultHandler(NearHubScreen owner, String chatId, String localPath, String mediaKind, String mimeType, String fileName) {
        super(1);
        this.owner = owner;
        this.chatId = chatId;
        this.localPath = localPath;
        this.mediaKind = mediaKind;
        this.mimeType = mimeType;
        this.fileName = fileName;
    }
}
