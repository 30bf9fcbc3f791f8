/*
 * Handles each BLE scan hit using state shared through the BleMeshManager. Its gattClients map
 * stops repeat connections, its store supplies the endpoint and friend names, and its peers map
 * receives the new entry keyed by device address. Its listener then gets the rebuilt peer list.
 * Only after that does the callback open a GATT client with the manager's shared callback and
 * record it.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.Iterator;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Turns each scan hit into a peer entry and opens at most one GATT client per address.
 */
public final class BleScanCallback extends ScanCallback {
    /**
     * Owner of the maps, store, context, listener and GATT callback this class reads and writes.
     * Set once in the constructor.
     */
    public final BleMeshManager manager;

    @Override
    public final void onScanResult(int callbackType, ScanResult scanResult) {
        Object found;
        Intrinsics.checkNotNullParameter(scanResult, "result");
        // A hit with no device or no address is dropped, because the address is the key for both
        // peers and gattClients.
        BluetoothDevice device = scanResult.getDevice();
        if (device == null) {
            return;
        }
        String address = device.getAddress();
        if (address == null) {
            return;
        }
        BleMeshManager bleManager = this.manager;
        // An address that already has a client is skipped. If connectGatt throws, no client is
        // recorded, so the next hit for that address tries again and replaces its peer entry.
        if (bleManager.gattClients.containsKey(address)) {
            return;
        }
        NearStore nearStore = bleManager.store;
        // A null endpoint skips the friend lookup, and the peer is stored with a pending id.
        String resolveEndpoint = nearStore.resolveEndpoint(address);
        String displayName = null;
        String friendName = null;
        // A resolved endpoint takes a friend's name when one is saved. Otherwise the advertised
        // name is used, and "Baobab BLE" is the last fallback.
        if (resolveEndpoint != null) {
            // Searches the saved friends in order for the first whose userId equals the endpoint.
            // If none matches, found stays null and the name falls back as for an unresolved
            // device.
            Iterator it = nearStore.loadFriends().iterator();
            while (true) {
                if (!it.hasNext()) {
                    found = null;
                    break;
                } else {
                    found = it.next();
                    if (Intrinsics.areEqual(((NearFriend) found).userId, resolveEndpoint)) {
                        break;
                    }
                }
            }
            NearFriend nearFriend = (NearFriend) found;
            if (nearFriend != null) {
                friendName = nearFriend.displayName;
            }
        }
        if (friendName == null) {
            String name = device.getName();
            // Skip blank, overlong or "AAAA" advertised names.
            if (name != null && !(StringsKt.isBlank(name) || name.length() > 40 || StringsKt.contains(name, "AAAA", false))) {
                displayName = name;
            }
            if (displayName == null) {
                displayName = "Baobab BLE";
            }
        } else {
            displayName = friendName;
        }
        // An unresolved device gets the id "pending:" followed by its address, for example
        // "pending:AA:BB:CC:DD:EE:FF".
        bleManager.peers.put(address, new NearPeer(address, resolveEndpoint == null ? "pending:".concat(address) : resolveEndpoint, displayName, "", false));
        // Listeners are told about the new peer before the connection attempt.
        bleManager.listener.onPeersChanged(bleManager.buildPeerList());
        try {
            // autoConnect is false, so this makes a direct connection attempt rather than waiting
            // in the background.
            BluetoothGatt connectGatt = device.connectGatt(bleManager.context, false, bleManager.gattClientCallback);
            // Once the client is recorded, later hits for this address return early, so a device
            // seen many times during one scan is connected only once.
            bleManager.gattClients.put(address, connectGatt);
        } catch (Throwable th) {
            // The wrapped failure is discarded, so a connect error never escapes onScanResult, and
            // the peer entry stored above stays in place.
            ResultKt.createFailure(th);
        }
    }

    public BleScanCallback(BleMeshManager bleManager) {
        this.manager = bleManager;
    }
}
