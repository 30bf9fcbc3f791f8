/*
 * Copies each multi-choice dialog toggle into a boolean array supplied at construction, so whoever
 * holds that array sees the current selection.
 */
package app.ui;

import android.content.DialogInterface;
import kotlin.jvm.internal.Intrinsics;

public final class CheckedItemsListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public CheckedItemsListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public final void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        boolean[] checked = this.checked;
        Intrinsics.checkNotNullParameter(checked, "$checked");
        // The item index writes straight into the array, so the dialog must have no more items
        // than the array has slots.
        checked[which] = isChecked;
    }
}
