/*
 * Opens a message attachment when it is tapped. The kind set at construction chooses between an
 * image fallback and a video fallback MIME type. Either way, the attachment URI goes to the host
 * screen's openFile, using the message's own MIME type when it has one.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class AttachmentClickListener implements View.OnClickListener {
    /**
     * Zero selects the image branch, and any other value selects the video branch.
     */
    public final int kind;
    public final NearHubScreen host;
    public final NearMessage msg;
    public final String uri;

    public AttachmentClickListener(NearHubScreen host, String uri, NearMessage msg, int kind) {
        this.kind = kind;
        this.host = host;
        this.uri = uri;
        this.msg = msg;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                NearHubScreen screen = this.host;
                String uri = this.uri;
                NearMessage msg = this.msg;
                Intrinsics.checkNotNullParameter(screen, "this$0");
                Intrinsics.checkNotNullParameter(msg, "$msg");
                String mime = msg.mime;
                if (mime == null) {
                    mime = "image/*";
                }
                screen.openFile(uri, mime);
                return;
            default:
                Intrinsics.checkNotNullParameter(this.host, "this$0");
                Intrinsics.checkNotNullParameter(this.msg, "$msg");
                String videoMime = this.msg.mime;
                if (videoMime == null) {
                    videoMime = "video/*";
                }
                this.host.openFile(this.uri, videoMime);
                return;
        }
    }
}
