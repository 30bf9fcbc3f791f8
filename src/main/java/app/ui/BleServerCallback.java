package app.ui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;

import kotlin.jvm.internal.Intrinsics;

public final class BleServerCallback extends BluetoothGattServerCallback {
    public final BleManager owner;

    public BleServerCallback(BleManager manager) {
        this.owner = manager;
    }

    @Override
    public final void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        Intrinsics.checkNotNullParameter(device, "device");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        BleManager.Companion.getClass();
        // Only writes to the inbox characteristic that carry a payload are handed to the manager.
        // A device that reports no address is dropped here and gets no response.
        if (Intrinsics.areEqual(characteristic.getUuid(), BleManager.INBOX_CHAR_UUID) && value != null) {
            String address = device.getAddress();
            if (address == null) {
                return;
            }
            BleManager.access$onPacket(this.owner, value, address);
        }
        // Every write that asks for a response is answered with status 0 (GATT success) and no
        // payload, whatever characteristic it targeted.
        if (responseNeeded) {
            BluetoothGattServer bluetoothGattServer = this.owner.gattServer;
            if (bluetoothGattServer != null) {
                bluetoothGattServer.sendResponse(device, requestId, 0, 0, null);
            }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        Intrinsics.checkNotNullParameter(device, "device");
        // 2 is BluetoothProfile.STATE_CONNECTED. Disconnects and other states are not logged.
        if (newState == 2) {
            this.owner.listener.log("Central BLE lié");
        }
    }
}
