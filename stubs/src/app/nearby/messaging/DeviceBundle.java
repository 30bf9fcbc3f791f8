// Stand-in for a Nearby-internal SafeParcelable (play-services-nearby is not served): TypedParcelCreator type 3 allocates it.
package app.nearby.messaging;

import android.os.Parcelable;

public final class DeviceBundle {
    public static final Parcelable.Creator<DeviceBundle> CREATOR = new TypedParcelCreator(3);

    /**
     * Drops every argument, where the SafeParcelable it imitates keeps each as a field.
     */
    public DeviceBundle(String dkey, String daddr, String dname, android.bluetooth.BluetoothDevice device, byte[] info, int rssi, ExtraBundle dextra) {
    }
}
