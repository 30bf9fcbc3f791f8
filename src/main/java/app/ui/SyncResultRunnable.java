/*
 * Reports how many items succeeded and failed in a long toast on the activity, then redraws the
 * games hub if it is the active tab.
 */
package app.ui;

import android.widget.Toast;

import com.nordevex.baobab.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SyncResultRunnable implements Runnable {
    public final MainActivity activity;
    public final int okCount;
    public final int failedCount;

    public SyncResultRunnable(MainActivity activity, int okCount, int failedCount) {
        this.activity = activity;
        this.okCount = okCount;
        this.failedCount = failedCount;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Toast.makeText(activity, "Termin\u00e9 : " + okCount + " ok \u00b7 " + failedCount + " \u00e9chec", Toast.LENGTH_LONG).show();
        // Refresh the games hub when it is the active tab.
        if (StringsKt.startsWith(((Tab) activity.tabs.get(activity.activeTabIndex)).url, "baobab://jeux", false)) {
            activity.renderGamesHub();
        }
    }
}
