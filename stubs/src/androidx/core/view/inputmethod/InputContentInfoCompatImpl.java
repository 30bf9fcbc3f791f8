// Stands in for androidx.core's private InputContentInfoCompat.InputContentInfoCompatImpl (StateHolder implements it).
package androidx.core.view.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * androidx.core's interface also declares requestPermission and releasePermission, which are
 * absent here.
 */
public interface InputContentInfoCompatImpl {
    ClipDescription getDescription();

    Uri getFileUri();

    Uri getContentUri();

    Object getFallback();
}
