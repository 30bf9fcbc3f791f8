package app.insets;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Prefers a WindowInsetsController for the keyboard and still runs the focus-based base path on
 * show.
 */
public final class InsetsImeController extends ImeController {
    public View hostView;
    public WindowInsetsController insetsController;

    public InsetsImeController(View view) {
        super(view);
        this.hostView = view;
    }

    /**
     * Built from a controller alone, so hostView and the base view stay null.
     */
    public InsetsImeController(WindowInsetsController windowInsetsController) {
        super((View) null);
        this.insetsController = windowInsetsController;
    }

    @Override
    public final void show() {
        Object systemService;
        View view = this.hostView;
        if (view != null && Build.VERSION.SDK_INT < 33) {
            systemService = view.getContext().getSystemService("input_method");
            ((InputMethodManager) systemService).isActive();
        }
        WindowInsetsController windowInsetsController = this.insetsController;
        // An explicit controller wins. Otherwise the host view's controller is used, which may be
        // null.
        if (windowInsetsController == null) {
            View view2 = this.hostView;
            windowInsetsController = view2 != null ? view2.getWindowInsetsController() : null;
        }
        if (windowInsetsController != null) {
            windowInsetsController.show(WindowInsets.Type.ime());
        }
        // The base focus request runs after the insets show request.
        super.show();
    }

    @Override
    public final void onPause() {
        WindowInsetsController windowInsetsController = this.insetsController;
        if (windowInsetsController == null) {
            View view3 = this.hostView;
            windowInsetsController = view3 != null ? view3.getWindowInsetsController() : null;
        }
        // With no controller at all, hiding goes through the base InputMethodManager path.
        if (windowInsetsController == null) {
            super.onPause();
            return;
        }
        // The flag is handed to the listener. If it is still false after registration, the
        // keyboard is first hidden through InputMethodManager.
        AtomicBoolean synchronously = new AtomicBoolean(false);
        ControllableInsetsListener listener = new ControllableInsetsListener(synchronously);
        windowInsetsController.addOnControllableInsetsChangedListener(listener);
        if (!synchronously.get()) {
            View view2 = this.hostView;
            if (view2 != null) {
                InputMethodManager imm = (InputMethodManager) view2.getContext().getSystemService("input_method");
                View view = this.hostView;
                imm.hideSoftInputFromWindow(view != null ? view.getWindowToken() : null, 0);
            }
        }
        // The listener is registered only for the duration of this call.
        windowInsetsController.removeOnControllableInsetsChangedListener(listener);
        windowInsetsController.hide(WindowInsets.Type.ime());
    }
}
