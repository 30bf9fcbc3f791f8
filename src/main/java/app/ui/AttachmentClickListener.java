package app.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * One listener type serves two attachment kinds: kind 0 opens the file as an image, any other kind
 * as a video.
 */
public final class AttachmentClickListener implements View.OnClickListener {
    public final int kind;
    public final ChatFragment host;
    public final NearMessage msg;
    public final String uri;

    public AttachmentClickListener(ChatFragment nearHubScreen, String str, NearMessage nearMessage, int i) {
        this.kind = i;
        this.host = nearHubScreen;
        this.uri = str;
        this.msg = nearMessage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ChatFragment screen = this.host;
                String uri = this.uri;
                NearMessage msg = this.msg;
                Intrinsics.checkNotNullParameter(screen, "this$0");
                Intrinsics.checkNotNullParameter(msg, "$msg");
                // A message without a MIME type falls back to the wildcard for its kind, so a
                // viewer can still be chosen.
                String str = msg.mime;
                if (str == null) {
                    str = "image/*";
                }
                screen.openFile(uri, str);
                return;
            default:
                ChatFragment screen2 = this.host;
                String uri2 = this.uri;
                NearMessage msg2 = this.msg;
                Intrinsics.checkNotNullParameter(screen2, "this$0");
                Intrinsics.checkNotNullParameter(msg2, "$msg");
                String str2 = msg2.mime;
                if (str2 == null) {
                    str2 = "video/*";
                }
                screen2.openFile(uri2, str2);
                return;
        }
    }
}
