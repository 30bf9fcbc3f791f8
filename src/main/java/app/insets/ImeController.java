/*
 * Shows and hides the soft keyboard on behalf of one view, passing the fixed value 14 to the
 * NearMessaging base. show() picks a target view, requests focus where needed and posts the show
 * request. onPause() hides the keyboard for the view's window. With a null view both calls do
 * nothing.
 */
package app.insets;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.nearby.NearMessaging;

public class ImeController extends NearMessaging {

    public final View view;

    public ImeController(View view) {
        super(14);
        this.view = view;
    }

    @Override
    public void show() {
        if (view == null) {
            return;
        }
        View focusView;
        // A view that is neither in edit mode nor a text editor cannot take the keyboard itself,
        // so the window's currently focused view is used; otherwise the view is focused and used
        // directly.
        if (!view.isInEditMode() && !view.onCheckIsTextEditor()) {
            focusView = view.getRootView().findFocus();
        } else {
            view.requestFocus();
            focusView = view;
        }
        if (focusView == null) {
            // The window's content view is the last fallback when nothing in the window has focus.
            focusView = view.getRootView().findViewById(android.R.id.content);
        }
        // The keyboard is only shown for a view whose window has focus; otherwise the call returns
        // quietly.
        if (focusView == null || !focusView.hasWindowFocus()) {
            return;
        }
        final View focused = focusView;
        // Posting queues the request on the view's message queue, so it runs after the focus
        // change requested above has been handled.
        focusView.post(() -> ((InputMethodManager) focused.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focused, 0));
    }

    @Override
    public void onPause() {
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
