/*
 * One instance per checkbox, with all instances sharing the same selection map, total view,
 * activity and size map. Each toggle writes its own type's flag and then asks MainActivity to
 * recompute the total from the whole shared map.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.nordevex.baobab.MainActivity;

import java.util.Map;

/**
 * Checkbox of one data type in the clear-data dialog: records the choice in the shared selection
 * map and refreshes the "Total sélectionné" line.
 */
public final class ClearTypeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Map<ClearType, Boolean> selected;
    public final ClearType type;
    public final TextView total;
    public final MainActivity activity;
    public final Map<ClearType, Long> sizes;

    public ClearTypeCheckListener(Map<ClearType, Boolean> selected, ClearType type, TextView total, MainActivity activity, Map<ClearType, Long> sizes) {
        this.selected = selected;
        this.type = type;
        this.total = total;
        this.activity = activity;
        this.sizes = sizes;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each put replaces the earlier flag for this type, so the map holds at most one value per
        // type. Writing before the update lets the total include this toggle.
        selected.put(type, isChecked);
        MainActivity.updateClearTotal(selected, total, activity, sizes);
    }
}
