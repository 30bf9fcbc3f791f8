/*
 * Runs one step of inbox rendering for MainActivity as a Kotlin no-argument function that always
 * returns Unit. A task of any kind other than 0 or 1 asks InboxManager to refresh and hands it a
 * second task of kind 1. When the refresh calls that task back, it renders the inbox into the
 * layout and shows a confirmation toast. Kind 0 only renders, with no toast.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.Toast;

import app.nearby.NearMessaging;
import com.nordevex.baobab.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Kind selects the step: 0 renders the inbox, 1 renders and confirms with a toast, any other value
 * refreshes the inbox first and then runs kind 1 as its completion.
 */
public final class InboxRefreshTask extends Lambda implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final LinearLayout layout;

    /**
     * This constructor always yields kind 0; note the other constructor takes its first two
     * arguments in reverse order.
     */
    public InboxRefreshTask(LinearLayout linearLayout, MainActivity mainActivity) {
        // super(0) gives the lambda an arity of zero, matching Function0.
        super(0);
        this.kind = 0;
        this.layout = linearLayout;
        this.activity = mainActivity;
    }

    private void refreshThenRender() {
        MainActivity activity = this.activity;
        LinearLayout linearLayout = this.layout;
        // Rendering is passed as the completion callback rather than done here, so it follows the
        // refresh.
        InboxManager.refreshInbox(activity, new InboxRefreshTask(activity, linearLayout, 1));
    }

    private void renderWithToast() {
        NearMessaging.renderInbox(this.layout, this.activity);
        MainActivity activity = this.activity;
        Toast.makeText(activity, "Messagerie actualisée", Toast.LENGTH_SHORT).show();
    }

    private void render() {
        // Both render paths draw through NearMessaging, passing the layout first and the activity
        // second.
        NearMessaging.renderInbox(this.layout, this.activity);
    }

    @Override
    public final Object invoke() {
        Unit unitValue = Unit.INSTANCE;
        // Every kind other than 0 and 1, including 2 or a negative value, falls to the refresh
        // branch.
        switch (this.kind) {
            case 0:
                render();
                return unitValue;
            case 1:
                renderWithToast();
                return unitValue;
            default:
                refreshThenRender();
                return unitValue;
        }
    }

    public InboxRefreshTask(MainActivity mainActivity, LinearLayout linearLayout, int kind) {
        super(0);
        this.kind = kind;
        this.activity = mainActivity;
        this.layout = linearLayout;
    }
}
