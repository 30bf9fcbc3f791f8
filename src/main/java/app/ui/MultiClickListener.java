/*
 * Handles clicks for three unrelated actions chosen by kind: kind 0 hands a mail item's id to
 * background work, kind 1 opens an app entry either as a URL or as an inbox dialog, and any other
 * kind appends a string to a text field. target and payload are stored untyped and cast in each
 * case, so the constructor arguments must match the kind or the click throws ClassCastException.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordevex.baobab.MainActivity;

import app.nearby.NearMessaging;
import kotlin.jvm.internal.Intrinsics;

public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final KeyEvent.Callback target;
    public final Object payload;

    public MultiClickListener(KeyEvent.Callback target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Fixes kind to 1, storing the app as payload and the activity as target.
     */
    public MultiClickListener(App app, MainActivity activity) {
        kind = 1;
        this.payload = app;
        this.target = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                MailItem mail = (MailItem) payload;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Intrinsics.checkNotNullParameter(mail, "$item");
                // The work is passed to MailApi.runInBackground together with the item's mailId,
                // not done inside the click handler.
                MailApi.runInBackground(new MailTask(activity, 2, mail.mailId));
                return;
            }
            case 1: {
                App app = (App) payload;
                MainActivity activity = (MainActivity) target;
                Intrinsics.checkNotNullParameter(app, "$app");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String id = app.id;
                // Only the ids "afro-email" and "mail" open the inbox dialog; every other app
                // navigates to its url with the flag set to true.
                if (!Intrinsics.areEqual(id, "afro-email") && !Intrinsics.areEqual(id, "mail")) {
                    activity.navigate(app.url, true);
                    return;
                }
                ScrollView scrollView = new ScrollView(activity);
                LinearLayout inbox = new LinearLayout(activity);
                inbox.setOrientation(LinearLayout.VERTICAL);
                // The padding values are raw pixels, not scaled by screen density.
                inbox.setPadding(28, 28, 28, 48);
                scrollView.addView(inbox);
                // The inbox is first rendered from current state; refreshInbox then gets a task
                // holding the same layout, and the dialog is shown after both calls.
                NearMessaging.renderInbox(inbox, activity);
                InboxManager.refreshInbox(activity, new InboxRefreshTask(inbox, activity));
                // A null listener on the negative button means clicking it just dismisses the
                // dialog.
                new AlertDialog.Builder(activity).setView(scrollView).setNegativeButton("Fermer", null).show();
                return;
            }
            default: {
                // The target is cast to EditText, and append adds the text at the end of the
                // current content.
                TextView input = (EditText) target;
                String emoji = (String) payload;
                Intrinsics.checkNotNullParameter(input, "$input");
                Intrinsics.checkNotNullParameter(emoji, "$emoji");
                input.append(emoji);
                return;
            }
        }
    }
}
