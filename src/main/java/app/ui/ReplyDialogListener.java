/*
 * Handles a dialog button for a previewed mail by opening a compose page in the activity. Both
 * actions address the reply to the display name taken from the sender, add "Re: " to the subject
 * when it is missing, and include a quoted reply built from the preview. Action 0 sends no CC,
 * while any other action also passes the preview's cc.
 */
package app.ui;

import android.content.DialogInterface;

import com.nordevex.baobab.MainActivity;

import app.nearby.NearMessaging;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ReplyDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final MailPreview preview;

    public ReplyDialogListener(MainActivity mainActivity, MailPreview mailPreview, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.preview = mailPreview;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                MailPreview p = this.preview;
                Intrinsics.checkNotNullParameter(p, "$p");
                String to = NearMessaging.extractDisplayName(p.from);
                String subject = p.subject;
                // The check ignores case: "RE: Lunch" is kept as is, while "Lunch" becomes "Re:
                // Lunch".
                if (!StringsKt.startsWith(subject, "Re:", true)) {
                    subject = "Re: " + subject;
                }
                String quoted = NearMessaging.buildQuotedReply(p);
                // MailApi builds the compose URL, and navigate opens it; the second argument is
                // true on both paths.
                String url = MailApi.buildComposeUrl(to, null, subject, quoted);
                activity.navigate(url, true);
                break;
            }
            default: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                MailPreview p = this.preview;
                Intrinsics.checkNotNullParameter(p, "$p");
                String to = NearMessaging.extractDisplayName(p.from);
                String subject = p.subject;
                if (!StringsKt.startsWith(subject, "Re:", true)) {
                    subject = "Re: " + subject;
                }
                String quoted = NearMessaging.buildQuotedReply(p);
                // This is the only difference from action 0: p.cc is passed through as is.
                String url = MailApi.buildComposeUrl(to, p.cc, subject, quoted);
                activity.navigate(url, true);
                break;
            }
        }
    }
}
