/*
 * Applies a QrPayResult on the activity side by updating ActivityHost's static lastUrl and
 * pendingListener. It may show a long toast with the result message and redraw the QR screen when
 * the active tab shows it. The mode field selects one of two behaviours: 0, or any other value.
 */
package app.ui;

import android.widget.Toast;

import com.nordevex.baobab.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ResultToastTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final QrPayResult result;

    public ResultToastTask(QrPayResult result, MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.result = result;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Mode 0 always stores the receipt and message and shows the toast; any other mode shows
        // the toast and clears logoCache only for an ok result whose status is "paid".
        int mode = this.mode;
        MainActivity activity = this.activity;
        QrPayResult res = this.result;
        switch (mode) {
            case 0:
                int flags = MainActivity.EMPTY_FLAGS;
                Intrinsics.checkNotNullParameter(res, "$res");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ActivityHost.Companion.getClass();
                // In mode 0 a null receipt still overwrites pendingListener.
                ActivityHost.pendingListener = res.receipt;
                ActivityHost.lastUrl = res.message;
                Toast.makeText(activity, res.message, 1).show();
                // The redraw happens only when the URL of the tab at activeTabIndex starts with
                // the QR scheme prefix.
                if (StringsKt.startsWith(activity.tabs.get(activity.activeTabIndex).url, "baobab://qr", false)) {
                    activity.renderQr();
                    return;
                }
                return;
            default:
                int otherFlags = MainActivity.EMPTY_FLAGS;
                Intrinsics.checkNotNullParameter(res, "$res");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ActivityHost.Companion.getClass();
                String message = res.message;
                ActivityHost.lastUrl = message;
                TaraReceipt receipt = res.receipt;
                // Here a null receipt leaves the previous pendingListener in place.
                if (receipt != null) {
                    ActivityHost.pendingListener = receipt;
                }
                // areEqual is null-safe, so a null status simply skips this branch; any result
                // that is not an ok "paid" one updates lastUrl with no toast.
                if (res.ok && Intrinsics.areEqual(res.status, "paid")) {
                    ActivityHost.logoCache = null;
                    Toast.makeText(activity, message, 1).show();
                    if (StringsKt.startsWith(activity.tabs.get(activity.activeTabIndex).url, "baobab://qr", false)) {
                        activity.renderQr();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
