package app.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * The result goes through runOnUiThread, so MediaSendTask runs on the UI thread whichever thread
 * calls g.
 */
public final class ResultHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final String caption;
    public final String filePath;
    public final ChatFragment owner;
    public final String peerName;
    public final String chatId;
    public final String mimeType;

    @Override
    public final Object invoke(Object obj) {
        ActionResult actionResult = (ActionResult) obj;
        Intrinsics.checkNotNullParameter(actionResult, "r");
        this.owner.activity.runOnUiThread(new MediaSendTask(actionResult, this.owner, this.chatId, this.peerName, this.filePath, this.mimeType, this.caption));
        return kotlin.Unit.INSTANCE;
    }

    public ResultHandler(ChatFragment owner, String chatId, String peerName, String filePath, String mimeType, String caption) {
        super(1);
        this.owner = owner;
        this.chatId = chatId;
        this.peerName = peerName;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.caption = caption;
    }
}
