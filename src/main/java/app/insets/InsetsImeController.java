/*
 * Drives the keyboard through a WindowInsetsController and also keeps the focus-based path of
 * ImeController. An explicitly given controller takes precedence; otherwise the host view's own
 * controller is looked up on each call. When built from a controller alone, the base view is null,
 * so only the controller acts. onPause hides the keyboard through the controller when one exists,
 * and through the base class when none does.
 */
package app.insets;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InsetsImeController extends ImeController {
    public View hostView;
    public WindowInsetsController insetsController;

    public InsetsImeController(View view) {
        super(view);
        this.hostView = view;
    }

    public InsetsImeController(WindowInsetsController windowInsetsController) {
        // Passing a null view makes the inherited show and onPause do nothing for this instance.
        super((View) null);
        this.insetsController = windowInsetsController;
    }

    @Override
    public final void show() {
        View view = this.hostView;
        if (view != null && Build.VERSION.SDK_INT < 33) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).isActive();
        }
        WindowInsetsController windowInsetsController = this.insetsController;
        // Looked up at call time, because the view may only have a controller once it is attached
        // to a window.
        if (windowInsetsController == null) {
            View host = this.hostView;
            windowInsetsController = host != null ? host.getWindowInsetsController() : null;
        }
        if (windowInsetsController != null) {
            windowInsetsController.show(WindowInsets.Type.ime());
        }
        // Runs after the controller request, so the focus-based show is also attempted.
        super.show();
    }

    @Override
    public final void onPause() {
        WindowInsetsController windowInsetsController = this.insetsController;
        if (windowInsetsController == null) {
            View host = this.hostView;
            windowInsetsController = host != null ? host.getWindowInsetsController() : null;
        }
        if (windowInsetsController == null) {
            // Without any controller, the inherited InputMethodManager hide is the only way to
            // hide.
            super.onPause();
            return;
        }
        // The flag starts false and is read right after the listener is registered. While it is
        // still false, the keyboard is also hidden through InputMethodManager.
        AtomicBoolean imeControllable = new AtomicBoolean(false);
        ControllableInsetsListener listener = new ControllableInsetsListener(imeControllable);
        windowInsetsController.addOnControllableInsetsChangedListener(listener);
        if (!imeControllable.get()) {
            View host = this.hostView;
            if (host != null) {
                InputMethodManager imm = (InputMethodManager) host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(host.getWindowToken(), 0);
            }
        }
        // The listener is removed before hide, so it only lives for the check above.
        windowInsetsController.removeOnControllableInsetsChangedListener(listener);
        windowInsetsController.hide(WindowInsets.Type.ime());
    }
}
