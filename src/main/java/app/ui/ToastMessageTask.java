/*
 * Runnable that shows a message as a long toast and, when asked, re-renders the games hub if the
 * active tab shows the games page.
 */
package app.ui;

import android.widget.Toast;
import com.nordevex.baobab.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ToastMessageTask implements Runnable {
    public final MainActivity activity;
    public final String message;
    public final boolean redirectToGames;

    public ToastMessageTask(MainActivity activity, String message, boolean redirectToGames) {
        this.activity = activity;
        this.message = message;
        this.redirectToGames = redirectToGames;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        String message = this.message;
        Intrinsics.checkNotNullParameter(message, "$msg");
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        if (redirectToGames && StringsKt.startsWith(((Tab) activity.tabs.get(activity.activeTabIndex)).url, "baobab://jeux", false)) {
            activity.renderGamesHub();
        }
    }
}
