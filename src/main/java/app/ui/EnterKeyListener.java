/*
 * Handles the editor action of a text field for MainActivity. Kind 0 runs the in-page search.
 * Every other kind sends the trimmed field text to navigate, hides the soft keyboard and clears
 * focus. Every call reports the event as handled, so the field never runs its own default action.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nordevex.baobab.MainActivity;

/**
 * IME action / Enter key of the two text fields. Kind 0 is the find-in-page field (searches), kind
 * 1 the address bar (opens the typed URL or search and hides the keyboard).
 */
public final class EnterKeyListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;
    public final int kind;

    public EnterKeyListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // A hardware Enter sends a down and an up event; only the down acts, the up is consumed.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        // A null event, as sent for an IME action button, skips the check above and always acts.
        if (kind == 0) {
            activity.findInPage();
            return true;
        }
        CharSequence text = view.getText();
        activity.navigate(text == null ? "" : text.toString().trim(), true);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
        return true;
    }
}
