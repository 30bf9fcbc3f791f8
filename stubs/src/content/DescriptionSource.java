// Stands in for androidx.core's private InputContentInfoCompat.InputContentInfoCompatImpl (StateHolder implements it).
package content;

import android.content.ClipDescription;
import android.net.Uri;

public interface DescriptionSource {
    ClipDescription getDescription();

    Uri getFileUri();

    Uri getContentUri();

    Object getFallback();
}
