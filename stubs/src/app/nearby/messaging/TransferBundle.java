// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 10 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class TransferBundle {
    public static final Parcelable.Creator<TransferBundle> CREATOR = new TypedParcelCreator(10);

    public TransferBundle(long tid, int ttype, byte[] tdata, android.os.ParcelFileDescriptor tfiledata, String tfilename, long tlength, android.os.ParcelFileDescriptor tuuid, android.net.Uri turi, long tmax, boolean tstreaming, DescriptorHolder tholder, long tposition, String tmime, String ttoken) {
    }
}
