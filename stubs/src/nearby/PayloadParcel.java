// Stands in for Nearby's internal parcelable form of an outgoing Payload (play-services-nearby is not served).
package nearby;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

public final class PayloadParcel {
    public long id;
    public int type;
    public byte[] bytes;
    public LargeBytes largeBytes;
    public ParcelFileDescriptor descriptor;
    public ParcelFileDescriptor streamDescriptor;
    public String filePath;
    public Uri fileUri;
    public long fileSize;
    public long offset;
    public long bytesTransferred;
    public boolean completed;
    public boolean sensitive;
    public String fileName;
}
