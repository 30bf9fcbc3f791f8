/*
 * Stores the search engine picked in a radio group on MainActivity and saves settings immediately.
 * The engine id comes from the checked button's tag, so the choice depends on the tags, not on
 * button text or view ids.
 */
package app.ui

import android.widget.RadioButton
import android.widget.RadioGroup

// ── Listener choix radio ──────────────────────────────────────────────────────
class SearchEngineListener(
    val activity: com.nordevex.baobab.MainActivity,
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, id: Int) {
        // Returns when no button has this id, for example after the group is cleared.
        val rb = group.findViewById<RadioButton>(id) ?: return
        // Each button's tag must be a String engine id; any other tag makes the cast throw.
        activity.searchEngineId = rb.tag as String
        activity.saveSettings()
    }
}
