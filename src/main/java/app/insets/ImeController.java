package app.insets;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.nearby.NearMessaging;

/**
 * Keyboard controller bound to one view, which may be null; every call is a no-op when it is.
 */
public class ImeController extends NearMessaging {

    public final View view;

    public ImeController(View view) {
        super(14);
        this.view = view;
    }

    @Override
    public void show() {
        View view = this.view;
        if (view == null) {
            return;
        }
        View view2;
        // A view that is neither in edit mode nor a text editor passes the keyboard request to
        // whatever view holds focus in its window.
        if (!view.isInEditMode() && !view.onCheckIsTextEditor()) {
            view2 = view.getRootView().findFocus();
        } else {
            view.requestFocus();
            view2 = view;
        }
        if (view2 == null) {
            view2 = view.getRootView().findViewById(android.R.id.content);
        }
        // Falls back to the content root when nothing has focus. Nothing is posted unless that
        // view's window has focus.
        if (view2 == null || !view2.hasWindowFocus()) {
            return;
        }
        final View focused = view2;
        view2.post(() -> ((InputMethodManager) focused.getContext().getSystemService("input_method")).showSoftInput(focused, 0));
    }

    @Override
    public void onPause() {
        View view = this.view;
        // Hides the keyboard for this view's window token.
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService("input_method"))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
