// Stand-in for a Nearby-internal SafeParcelable holding a ParcelFileDescriptor and the payload read from it
// (play-services-nearby is not served): TypedParcelCreator type 9 allocates it.
package app.nearby.messaging;

import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.io.Closeable;
import java.io.IOException;

public final class DescriptorHolder {
    public static final Parcelable.Creator<DescriptorHolder> CREATOR = new TypedParcelCreator(9);

    public final ParcelFileDescriptor fd;
    public byte[] bytes;

    public DescriptorHolder(ParcelFileDescriptor fd) {
        this.fd = fd;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
