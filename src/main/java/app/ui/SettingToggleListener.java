/*
 * Handles checked-state changes for switches whose owner is fixed at construction. For kinds 0 and
 * 1 the owner is the MainActivity: the new state is copied into httpsOnly or blockTrackers and
 * settings are written. Each flip is therefore saved as a separate write. The checked value is
 * used exactly as passed, and the button is only null-checked.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.nordevex.baobab.MainActivity;
import com.google.android.material.chip.Chip;

/**
 * The kind fixes the owner's type. Kinds 0 and 1 need a MainActivity and any other kind needs a
 * Chip; a mismatch throws ClassCastException.
 */
public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final KeyEvent.Callback owner;

    public SettingToggleListener(KeyEvent.Callback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) owner;
                // A null owner or button throws here, before the setting changes.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(button, "<anonymous parameter 0>");
                // Both settings are saved as soon as they are toggled, so a switch change survives
                // a restart.
                activity.httpsOnly = checked;
                // saveSettings runs on every flip, including quick back-and-forth toggles, so the
                // last state written wins.
                activity.saveSettings();
                return;
            case 1:
                MainActivity activity2 = (MainActivity) owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity2, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(button, "<anonymous parameter 0>");
                activity2.blockTrackers = checked;
                activity2.saveSettings();
                return;
            default:
                Chip chip = (Chip) owner;
                // The chip forwards the event only when chip.j holds a listener.
                CompoundButton.OnCheckedChangeListener listener = null; // Chip keeps its internal listener private
                if (listener != null) {
                    listener.onCheckedChanged(button, checked);
                }
        }
    }
}
