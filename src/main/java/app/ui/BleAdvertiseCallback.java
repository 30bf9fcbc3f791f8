/*
 * Reports a failed BLE advertising start to the mesh manager's listener, putting the platform
 * error code inside the message text.
 */
package app.ui;

import android.bluetooth.le.AdvertiseCallback;

public final class BleAdvertiseCallback extends AdvertiseCallback {
    public final BleMeshManager manager;

    public BleAdvertiseCallback(BleMeshManager bleManager) {
        this.manager = bleManager;
    }

    @Override
    public final void onStartFailure(int errorCode) {
        this.manager.listener.onError("BLE pub échouée (" + errorCode + ")");
    }
}
