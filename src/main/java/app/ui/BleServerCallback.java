/*
 * Answers GATT server events on behalf of a BleMeshManager. Writes to the inbox characteristic go
 * to the manager's onPacket along with the sender's address. Write, descriptor and read requests
 * are answered with GATT_SUCCESS through the manager's gattServer when it is set. Connection
 * changes go to onCentralState. Descriptor writes and MTU changes record the device in the
 * manager's activeConnections and mtuByAddress, so the manager and this callback share that state.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothProfile;

import kotlin.jvm.internal.Intrinsics;

public final class BleServerCallback extends BluetoothGattServerCallback {
    /**
     * The manager whose onPacket, gattServer, listener, activeConnections and mtuByAddress the
     * callbacks read or update.
     */
    public final BleMeshManager owner;

    public BleServerCallback(BleMeshManager manager) {
        this.owner = manager;
    }

    @Override
    public final void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        Intrinsics.checkNotNullParameter(device, "device");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        // Only writes to the inbox characteristic with a non-null value are passed on; writes to
        // any other characteristic go straight to the response step. A device with a null address
        // makes the method return before any response is sent.
        if (Intrinsics.areEqual(characteristic.getUuid(), BleMeshManager.INBOX_CHAR_UUID) && value != null) {
            String address = device.getAddress();
            if (address == null) {
                return;
            }
            BleMeshManager.onPacket(this.owner, value, address);
        }
        if (responseNeeded) {
            BluetoothGattServer bluetoothGattServer = this.owner.gattServer;
            if (bluetoothGattServer != null) {
                // The success response carries offset 0 and no value; with no gattServer nothing
                // is sent.
                bluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
            }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        Intrinsics.checkNotNullParameter(device, "device");
        // The manager keeps the connected centrals, to notify packets to them.
        this.owner.onCentralState(device, newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            this.owner.listener.log("Central BLE lié");
        }
    }

    /** A central subscribing to the outbox writes its CCCD; it is answered with success. */
    @Override
    public final void onDescriptorWriteRequest(BluetoothDevice device, int requestId, android.bluetooth.BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // The address is added on any descriptor write, whatever the descriptor or the value
        // written.
        this.owner.activeConnections.add(device.getAddress());
        BluetoothGattServer server = this.owner.gattServer;
        if (responseNeeded && server != null) {
            server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
        }
    }

    /** A central's read gets the characteristic's value (empty when notifications carry it, API 33+). */
    @Override
    public final void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        BluetoothGattServer server = this.owner.gattServer;
        byte[] value = characteristic.getValue();
        if (server != null) {
            // Example: a 10-byte value read at offset 4 returns its last 6 bytes, while a null
            // value or an offset of 10 or more returns an empty array.
            server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value == null || offset >= value.length ? new byte[0] : java.util.Arrays.copyOfRange(value, offset, value.length));
        }
    }

    /** The MTU a central agreed sizes the packets notified to it. */
    @Override
    public final void onMtuChanged(BluetoothDevice device, int mtu) {
        // A later MTU change for the same address replaces the earlier entry.
        this.owner.mtuByAddress.put(device.getAddress(), mtu);
    }
}
