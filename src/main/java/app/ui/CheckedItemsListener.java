package app.ui;

import android.content.DialogInterface;
import kotlin.jvm.internal.Intrinsics;

/**
 * Each toggle is written into the shared array, where the caller reads the choices. An index
 * outside the array throws.
 */
public final class CheckedItemsListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public CheckedItemsListener(boolean[] zArr) {
        this.checked = zArr;
    }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public final void onClick(DialogInterface dialogInterface, int i, boolean z) {
        boolean[] zArr = this.checked;
        Intrinsics.checkNotNullParameter(zArr, "$checked");
        zArr[i] = z;
    }
}
