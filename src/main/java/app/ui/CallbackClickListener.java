/*
 * Turns a stored zero-argument callback into an Android click listener. The constructor stores the
 * callback without checking it, so a null callback is caught only on the first click, when the
 * null check throws before anything runs. After that check, each click invokes the same callback
 * once and discards its return value.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * The action value only changes the name reported by the null check; case 7 reports "$onToggle".
 * Every branch then invokes the same callback.
 */
public final class CallbackClickListener implements View.OnClickListener {
    /**
     * Any int is accepted. Values outside 0 to 8 reach the default branch, which behaves like 0.
     */
    public final int action;
    public final Function0 onClick;

    /**
     * The argument order is callback first, then action.
     */
    public CallbackClickListener(Function0 onClick, int action) {
        this.action = action;
        this.onClick = onClick;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(this.onClick, "$onClick");
                break;
            case 1: {
                Intrinsics.checkNotNullParameter(this.onClick, "$onClick");
                break;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(this.onClick, "$onClick");
                break;
            }
            case 3:
                Intrinsics.checkNotNullParameter(this.onClick, "$onClick");
                break;
            case 4: {
                Intrinsics.checkNotNullParameter(this.onClick, "$onClick");
                break;
            }
            case 5: {
                Intrinsics.checkNotNullParameter(this.onClick, "$onClick");
                break;
            }
            case 6: {
                Intrinsics.checkNotNullParameter(this.onClick, "$onClick");
                break;
            }
            case 7: {
                Intrinsics.checkNotNullParameter(this.onClick, "$onToggle");
                break;
            }
            case 8: {
                Intrinsics.checkNotNullParameter(this.onClick, "$onClick");
                break;
            }
            default: {
                Intrinsics.checkNotNullParameter(this.onClick, "$onClick");
                break;
            }
        }
        // This runs on the thread that dispatches the click, normally the UI thread, so a slow
        // callback holds up input.
        this.onClick.invoke();
    }
}
