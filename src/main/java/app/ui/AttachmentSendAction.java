package app.ui;

public final class AttachmentSendAction extends runtime.LambdaBase implements callbacks.ProfileCallback {
    public final ChatFragment owner;
    public final String peerId;
    public final String localPath;
    public final ChatGroup attachment;

    public AttachmentSendAction(ChatFragment owner, String peerId, String localPath, ChatGroup attachment) {
        super(2);
        this.owner = owner;
        this.peerId = peerId;
        this.localPath = localPath;
        this.attachment = attachment;
    }

    @Override
    public final Object invoke(Object request, Object body) {
        ChatRequest r = (ChatRequest) request;
        MessageItem json = (MessageItem) body;
        common.Checks.checkNotNullParameter(r, "<anonymous parameter 0>");
        // A missing body and a blank serverId both become null, so UiUpdateTask sees only one "no
        // id" value.
        String serverId = json != null ? json.serverId : null;
        if (serverId != null && text.TextChecks.isBlank(serverId)) {
            serverId = null;
        }
        // View updates are posted to the main thread from this callback.
        owner.activity.runOnUiThread(new UiUpdateTask(peerId, serverId, localPath, owner, attachment));
        return core.UnitValue.INSTANCE;
    }
}
