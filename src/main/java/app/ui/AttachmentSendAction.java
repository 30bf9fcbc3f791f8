/*
 * Two-argument callback that receives an action result and an optional public profile, and takes
 * the profile's displayName as the id to show. A missing or blank name becomes null. That id, the
 * peer, the local path and the attachment are handed to a UiUpdateTask posted on the activity's UI
 * thread. The result is only null-checked.
 */
package app.ui;

public final class AttachmentSendAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final NearHubScreen owner;
    public final String peerId;
    public final String localPath;
    public final NearGroup attachment;

    public AttachmentSendAction(NearHubScreen owner, String peerId, String localPath, NearGroup attachment) {
        super(2);
        this.owner = owner;
        this.peerId = peerId;
        this.localPath = localPath;
        this.attachment = attachment;
    }

    @Override
    public final Object invoke(Object result, Object body) {
        ActionResult r = (ActionResult) result;
        PublicProfile profile = (PublicProfile) body;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(r, "<anonymous parameter 0>");
        String serverId = profile != null ? profile.displayName : null;
        // A blank name such as "  " is turned into null, so the UI task gets a single "no name"
        // value.
        if (serverId != null && kotlin.text.StringsKt.isBlank(serverId)) {
            serverId = null;
        }
        owner.activity.runOnUiThread(new UiUpdateTask(peerId, serverId, localPath, owner, attachment));
        return kotlin.Unit.INSTANCE;
    }
}
