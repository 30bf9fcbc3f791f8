/*
 * Handles GATT client events for each connected mesh peer and keeps the manager's per-address maps
 * in step with them. A new connection first requests a larger MTU. When that completes, or cannot
 * be started, service discovery runs. Discovery records the inbox characteristic, subscribes to
 * the outbox characteristic and reads it once. Every incoming value, notified or read, goes to
 * BleMeshManager.onPacket with the sender's address. A disconnect clears the address from the
 * client, characteristic and MTU maps and closes the connection.
 */
package app.ui;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BleGattCallback extends BluetoothGattCallback {
    public final BleMeshManager manager;

    public BleGattCallback(BleMeshManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        String address = gatt.getDevice().getAddress();
        if (address == null) {
            return;
        }
        byte[] value = characteristic.getValue();
        if (value == null) {
            return;
        }
        BleMeshManager.onPacket(manager, value, address);
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        Intrinsics.checkNotNullParameter(value, "value");
        String address = gatt.getDevice().getAddress();
        if (address == null) {
            return;
        }
        BleMeshManager.onPacket(manager, value, address);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            String address = gatt.getDevice().getAddress();
            if (address == null) {
                return;
            }
            byte[] value = characteristic.getValue();
            if (value == null) {
                return;
            }
            BleMeshManager.onPacket(manager, value, address);
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            String address = gatt.getDevice().getAddress();
            // Clears every per-address entry this callback adds, so the manager's maps no longer
            // list this address.
            this.manager.gattClients.remove(address);
            this.manager.characteristicsByAddress.remove(address);
            this.manager.mtuByAddress.remove(address);
            // A failure while closing is caught and discarded, so the disconnect handler never
            // throws.
            try {
                gatt.close();
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            Object requested;
            try {
                // 517 is the largest MTU that can be requested. When the request succeeds,
                // discovery starts from onMtuChanged instead of here.
                requested = Boolean.valueOf(gatt.requestMtu(517));
            } catch (Throwable th) {
                requested = ResultKt.createFailure(th);
            }
            // If requestMtu threw, the failure is treated as false. Discovery then starts at once
            // rather than waiting for an MTU callback.
            if (requested instanceof Result.Failure) {
                requested = Boolean.FALSE;
            }
            // Without an MTU request in flight, discover services right away
            if (!((Boolean) requested)) {
                gatt.discoverServices();
            }
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Only a successful negotiation records the MTU. Discovery proceeds whatever the
            // status.
            Map<String, Integer> map = this.manager.mtuByAddress;
            String address = gatt.getDevice().getAddress();
            Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
            map.put(address, mtu);
        }
        gatt.discoverServices();
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        BluetoothGattService service = gatt.getService(BleMeshManager.SERVICE_UUID);
        // A device without the mesh service gets no characteristics, no session reset and no peer
        // update.
        if (service == null) {
            return;
        }
        String address = gatt.getDevice().getAddress();
        BluetoothGattCharacteristic bluetoothGattCharacteristic = service.getCharacteristic(BleMeshManager.INBOX_CHAR_UUID);
        if (bluetoothGattCharacteristic != null) {
            Intrinsics.checkNotNull(address);
            this.manager.characteristicsByAddress.put(address, bluetoothGattCharacteristic);
        }
        bluetoothGattCharacteristic = service.getCharacteristic(BleMeshManager.OUTBOX_CHAR_UUID);
        if (bluetoothGattCharacteristic != null) {
            gatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
            BluetoothGattDescriptor bluetoothGattDescriptor = bluetoothGattCharacteristic.getDescriptor(BleMeshManager.CCCD_UUID);
            if (bluetoothGattDescriptor != null) {
                // API 33 and later take the descriptor value as a parameter. Older versions need
                // the value set on the descriptor before writing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    gatt.writeDescriptor(bluetoothGattDescriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(bluetoothGattDescriptor);
                }
            }
            // Reads the outbox once. The result arrives in onCharacteristicRead and is passed to
            // onPacket.
            gatt.readCharacteristic(bluetoothGattCharacteristic);
        }
        long now = System.currentTimeMillis();
        Long last = this.manager.lastHelloAt.get(address);
        // Posts a session reset at most once per address every 20 seconds. With no earlier entry,
        // last counts as 0, so the first discovery always qualifies. Example: a reset at 10000 ms
        // blocks another one until after 30000 ms.
        if (now - (last == null ? 0L : last) > 20000L) {
            Intrinsics.checkNotNull(address);
            this.manager.lastHelloAt.put(address, Long.valueOf(now));
            Handler handler = this.manager.mainHandler;
            // Runs 250 ms later on the manager's main handler rather than on this callback's
            // thread.
            handler.postDelayed(new SessionResetTask(this.manager, 1), 250L);
        }
        ConcurrentHashMap<String, NearPeer> concurrentHashMap = this.manager.peers;
        NearPeer entry = concurrentHashMap.get(address);
        if (entry == null) {
            return;
        }
        NearPeer it = entry;
        Intrinsics.checkNotNull(address);
        // Replaces the peer with a copy whose last field is true, carrying every other field over
        // unchanged.
        concurrentHashMap.put(address, new NearPeer(it.getEndpointId(), it.getUserId(), it.getDisplayName(), it.getBio(), true));
        BleMeshManager bleManager = this.manager;
        List<NearPeer> list = bleManager.buildPeerList();
        bleManager.listener.onPeersChanged(list);
        String id = it.getUserId();
        // Only user ids without the pending: or ble: prefix are reported as new contacts.
        if (StringsKt.startsWith(id, "pending:", false) || StringsKt.startsWith(id, "ble:", false)) return;
        manager.notifyNewContact(id, it.getDisplayName());
    }
}
