package app.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Base64;

import androidx.activity.DispatchRunnable;

import app.nearby.NearMessaging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The BLE mesh ("BLE (↔ iOS)"): a GATT server with an inbox characteristic (peers write packets to
 * it) and an outbox characteristic (packets are notified to subscribed centrals), plus one GATT
 * client per peer found by scanning (packets are written to the peer's inbox). A packet is UTF-8
 * JSON; one larger than a write is cut into {t:"chunk", id, i, tot, d (Base64)} pieces, reassembled
 * in chunkBuffers, with NACKs for missing pieces (NackRetryTask). Packets: hello, chat, sealed,
 * relay, file, ack, read, typing, nack. The parts are BleServerCallback, BleGattCallback,
 * BleAdvertiseCallback, BleScanCallback, SessionResetTask and NackRetryTask.
 */
public final class BleMeshManager {
    public static final UUID SERVICE_UUID = UUID.fromString("7a1b0001-4f3c-4e8a-9b6d-ba0bab0e0001");
    public static final UUID INBOX_CHAR_UUID = UUID.fromString("7a1b0002-4f3c-4e8a-9b6d-ba0bab0e0001");
    public static final UUID OUTBOX_CHAR_UUID = UUID.fromString("7a1b0003-4f3c-4e8a-9b6d-ba0bab0e0001");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final BleMeshManagerCompanion Companion = new BleMeshManagerCompanion(null);

    /** MTU assumed for a link whose MTU was not negotiated here (iOS centrals use 185). */
    public static final int DEFAULT_MTU = 185;
    /** Largest file sent over BLE. */
    public static final long MAX_FILE_BYTES = 512 * 1024;
    /** Pause between two writes, then SessionResetTask(0) sends the next one. */
    public static final long WRITE_GAP_MS = 15L;

    public final Context context;
    public final NearStore store;
    public final BleMeshListener listener;
    public final BleMeshListener logger;
    public final BluetoothManager bluetoothManager;
    public final BluetoothAdapter adapter;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final BleGattCallback gattClientCallback;
    public final BleServerCallback gattServerCallback;
    public final BleAdvertiseCallback advertiseCallback;
    public final BleScanCallback scanCallback;
    public volatile BluetoothGattServer gattServer;
    public volatile BluetoothGattCharacteristic outbox;
    public volatile boolean advertising;
    public volatile boolean scanning;
    public volatile boolean stopped;
    public volatile boolean sending;
    /** Status of the last write, so that a failing link is reported once, not per write. */
    public volatile int lastWriteStatus;
    public final int maxChunkRetries = 3;
    public final long chunkTimeout = 4000L;

    /** Address → peer seen by scanning or by a hello. */
    public final ConcurrentHashMap<String, NearPeer> peers = new ConcurrentHashMap<>();
    /** Address → our GATT client to that peer, and that peer's inbox characteristic. */
    public final ConcurrentHashMap<String, BluetoothGatt> gattClients = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, BluetoothGattCharacteristic> characteristicsByAddress = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Integer> mtuByAddress = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Long> lastHelloAt = new ConcurrentHashMap<>();
    /** Addresses of centrals connected to our GATT server. */
    public final Set<String> activeConnections = ConcurrentHashMap.newKeySet();
    public final Queue<QueuedBleWrite> queue = new ConcurrentLinkedQueue<>();
    public final ConcurrentHashMap<String, PendingChatChunk> chunkBuffers = new ConcurrentHashMap<>();
    /** Chunked packets sent, kept a while for NACKs. */
    public final ConcurrentHashMap<String, SentChunkBundle> sentChunks = new ConcurrentHashMap<>();
    /** Messages sent over BLE that wait for their ack. */
    public final ConcurrentHashMap<String, PendingBle> pendingAcks = new ConcurrentHashMap<>();

    /** The service's listener: onItemFound for each peer of the list; the other events are dropped. */
    public interface Listener extends BleMeshListener {
        void onItemFound(String name, String address);

        @Override
        default void onMessageSent(String messageId) {
        }

        @Override
        default void onTyping(String peerId, boolean typing) {
        }

        @Override
        default void onPeersChanged(List list) {
            for (Object peer : list) {
                onItemFound(((NearPeer) peer).getDisplayName(), ((NearPeer) peer).getEndpointId());
            }
        }

        @Override
        default void onItemRenamed(String peerId, String text) {
        }
    }

    public BleMeshManager(Context context, NearStore store, BleMeshListener listener) {
        this.context = context;
        this.store = store;
        this.listener = listener;
        this.logger = listener;
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        this.gattClientCallback = new BleGattCallback(this);
        this.gattServerCallback = new BleServerCallback(this);
        this.advertiseCallback = new BleAdvertiseCallback(this);
        this.scanCallback = new BleScanCallback(this);
    }

    // ---- radio ----

    public final boolean hasPermissions() {
        String[] needed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : needed) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Reachable (GATT server + advertising) and radar (scan). */
    public final void start() {
        stopped = false;
        BluetoothAdapter bt = adapter;
        if (bt == null || !bt.isEnabled()) {
            logger.log("Bluetooth désactivé");
            return;
        }
        if (!hasPermissions()) {
            logger.log("Permissions BLE manquantes");
            return;
        }
        startAdvertising();
        startScan();
        logger.log("BLE actif (↔ iOS)");
    }

    public final void startAdvertising() {
        BluetoothAdapter bt = adapter;
        if (bt == null || bluetoothManager == null) {
            return;
        }
        try {
            if (gattServer == null) {
                BluetoothGattServer server = bluetoothManager.openGattServer(context, gattServerCallback);
                if (server == null) {
                    listener.onError("BLE : serveur GATT indisponible");
                    return;
                }
                BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                BluetoothGattCharacteristic inbox = new BluetoothGattCharacteristic(INBOX_CHAR_UUID,
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);
                BluetoothGattCharacteristic out = new BluetoothGattCharacteristic(OUTBOX_CHAR_UUID,
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ);
                out.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(inbox);
                service.addCharacteristic(out);
                server.addService(service);
                outbox = out;
                gattServer = server;
            }
            if (advertising) {
                return;
            }
            BluetoothLeAdvertiser advertiser = bt.getBluetoothLeAdvertiser();
            if (advertiser == null) {
                listener.onError("BLE : annonce non prise en charge");
                return;
            }
            AdvertiseSettings settings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                    .setConnectable(true)
                    .setTimeout(0)
                    .build();
            AdvertiseData data = new AdvertiseData.Builder()
                    .setIncludeDeviceName(false)
                    .addServiceUuid(new ParcelUuid(SERVICE_UUID))
                    .build();
            advertiser.startAdvertising(settings, data, advertiseCallback);
            advertising = true;
        } catch (Throwable th) {
            listener.onError("BLE pub échouée (" + th.getMessage() + ")");
        }
    }

    public final void startScan() {
        BluetoothAdapter bt = adapter;
        if (stopped || scanning || bt == null) {
            return;
        }
        try {
            BluetoothLeScanner scanner = bt.getBluetoothLeScanner();
            if (scanner == null) {
                listener.onError("BLE : scan indisponible");
                return;
            }
            List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build());
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanner.startScan(filters, settings, scanCallback);
            scanning = true;
            listener.log("Scan BLE actif");
        } catch (Throwable th) {
            listener.onError("Scan BLE échoué (" + th.getMessage() + ")");
        }
    }

    public final void stopScan() {
        BluetoothAdapter bt = adapter;
        scanning = false;
        try {
            BluetoothLeScanner scanner = bt != null ? bt.getBluetoothLeScanner() : null;
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        } catch (Throwable ignored) {
        }
    }

    /** Stops scan and advertising, closes every GATT link and drops what is queued. */
    public final void stopAll() {
        stopped = true;
        stopScan();
        try {
            BluetoothLeAdvertiser advertiser = adapter != null ? adapter.getBluetoothLeAdvertiser() : null;
            if (advertiser != null && advertising) {
                advertiser.stopAdvertising(advertiseCallback);
            }
        } catch (Throwable ignored) {
        }
        advertising = false;
        for (BluetoothGatt gatt : gattClients.values()) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (Throwable ignored) {
            }
        }
        BluetoothGattServer server = gattServer;
        gattServer = null;
        if (server != null) {
            try {
                server.close();
            } catch (Throwable ignored) {
            }
        }
        gattClients.clear();
        characteristicsByAddress.clear();
        mtuByAddress.clear();
        activeConnections.clear();
        queue.clear();
        chunkBuffers.clear();
        mainHandler.removeCallbacksAndMessages(null);
        sending = false;
        peers.clear();
        listener.onPeersChanged(buildPeerList());
    }

    // ---- peers ----

    public final List<NearPeer> peers() {
        return buildPeerList();
    }

    /** Resolved peers first, then by name. */
    public final List<NearPeer> buildPeerList() {
        ArrayList<NearPeer> list = new ArrayList<>(peers.values());
        list.sort(new CaseInsensitiveComparator(new PendingLastComparator((a, b) -> 0)));
        return list;
    }

    /** The address of a peer given by user id, alias or address, or null. */
    public final String addressFor(String peer) {
        if (peer == null || peer.trim().isEmpty()) {
            return null;
        }
        if (peers.containsKey(peer) || gattClients.containsKey(peer) || activeConnections.contains(peer)) {
            return peer;
        }
        for (Map.Entry<String, NearPeer> entry : peers.entrySet()) {
            if (NearStore.isSamePeer(entry.getValue().getUserId(), peer)
                    || NearStore.isSamePeer(store.resolveEndpoint(entry.getKey()), peer)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public final String findPeerAddress(String peerUserId) {
        return addressFor(peerUserId);
    }

    public final void notifyNewContact(String id, String name) {
        listener.log(store.isFriend(id) ? name + " à proximité (BLE)" : "Nouveau contact BLE : " + name);
    }

    /** Addresses with a link: our clients that know the peer's inbox, and connected centrals. */
    public final Set<String> links() {
        LinkedHashSet<String> set = new LinkedHashSet<>(characteristicsByAddress.keySet());
        set.addAll(activeConnections);
        return set;
    }

    /** A central's link state, from BleServerCallback. */
    public final void onCentralState(BluetoothDevice device, int newState) {
        String address = device.getAddress();
        if (address == null) {
            return;
        }
        if (newState == 2) {
            activeConnections.add(address);
        } else if (newState == 0) {
            activeConnections.remove(address);
            if (!gattClients.containsKey(address)) {
                NearPeer peer = peers.get(address);
                if (peer != null) {
                    peers.put(address, new NearPeer(peer.getEndpointId(), peer.getUserId(), peer.getDisplayName(), peer.getBio(), false));
                    listener.onPeersChanged(buildPeerList());
                }
            }
        }
    }

    // ---- sending ----

    /** Sends a packet to one address, or to every link when address is null. */
    public final boolean write(byte[] bytes, String address) {
        if (address == null ? links().isEmpty() : !links().contains(address)) {
            return false;
        }
        enqueueWrite(bytes, address);
        return true;
    }

    /** Sends a packet to every link except one (the one it came from). */
    public final boolean broadcast(byte[] bytes, String exceptAddress) {
        boolean any = false;
        for (String address : links()) {
            if (!address.equals(exceptAddress)) {
                enqueueWrite(bytes, address);
                any = true;
            }
        }
        return any;
    }

    /** Queues a packet, cut into chunks when it does not fit one write, and starts the queue. */
    public final void enqueueWrite(byte[] bytes, String targetKey) {
        int room = room(targetKey);
        if (bytes.length <= room) {
            queue.offer(new QueuedBleWrite(bytes, targetKey));
        } else {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            // Chunk overhead: {"t":"chunk","id":"<12>","i":NNNNN,"tot":NNNNN,"d":""} is under 64 bytes.
            int per = Math.max(1, (room - 64) / 4 * 3);
            int total = (bytes.length + per - 1) / per;
            byte[][] wrappers = new byte[total][];
            for (int i = 0; i < total; i++) {
                int from = i * per;
                int len = Math.min(per, bytes.length - from);
                String piece = Base64.encodeToString(bytes, from, len, Base64.NO_WRAP);
                String json = "{\"t\":\"chunk\",\"id\":\"" + id + "\",\"i\":" + i + ",\"tot\":" + total + ",\"d\":\"" + piece + "\"}";
                wrappers[i] = json.getBytes(StandardCharsets.UTF_8);
                queue.offer(new QueuedBleWrite(wrappers[i], targetKey));
            }
            sentChunks.put(id, new SentChunkBundle(wrappers, targetKey));
            mainHandler.postDelayed(() -> sentChunks.remove(id), 10 * 60_000L);
        }
        drainWriteQueue();
    }

    private int room(String address) {
        int mtu = 0;
        for (String link : address == null ? links() : Collections.singleton(address)) {
            Integer known = mtuByAddress.get(link);
            int value = known != null ? known : DEFAULT_MTU;
            mtu = mtu == 0 ? value : Math.min(mtu, value);
        }
        return (mtu == 0 ? DEFAULT_MTU : mtu) - 3;
    }

    /** Sends the next queued write unless one is in flight; a busy link gets it again later. */
    public final synchronized void drainWriteQueue() {
        if (sending) {
            return;
        }
        QueuedBleWrite next = queue.poll();
        if (next == null) {
            return;
        }
        sending = true;
        boolean busy = false;
        for (String address : next.targetKey == null ? links() : Collections.singleton(next.targetKey)) {
            int status = writeTo(address, next.bytes);
            if (status == 201 && next.targetKey != null) {
                busy = true;
            } else if (status != 0 && status != lastWriteStatus) {
                logger.log("BLE : écriture refusée (" + status + ")");
            }
            lastWriteStatus = status;
        }
        if (busy) {
            // DispatchRunnable 15 puts it back at the end of the queue and goes on.
            mainHandler.postDelayed(new DispatchRunnable(this, 15, next), 100L);
        } else {
            mainHandler.postDelayed(new SessionResetTask(this, 0), WRITE_GAP_MS);
        }
    }

    /** One write: to the peer's inbox as a client, else a notification to a connected central. */
    private int writeTo(String address, byte[] bytes) {
        try {
            BluetoothGatt gatt = gattClients.get(address);
            BluetoothGattCharacteristic inbox = characteristicsByAddress.get(address);
            if (gatt != null && inbox != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return gatt.writeCharacteristic(inbox, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                }
                inbox.setValue(bytes);
                inbox.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                return gatt.writeCharacteristic(inbox) ? 0 : 201;
            }
            BluetoothGattServer server = gattServer;
            BluetoothGattCharacteristic out = outbox;
            if (server != null && out != null && activeConnections.contains(address) && adapter != null) {
                BluetoothDevice device = adapter.getRemoteDevice(address);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return server.notifyCharacteristicChanged(device, out, false, bytes);
                }
                out.setValue(bytes);
                return server.notifyCharacteristicChanged(device, out, false) ? 0 : 201;
            }
            return -1;
        } catch (Throwable th) {
            return -2;
        }
    }

    private JSONObject me(String type) throws Exception {
        NearProfile profile = store.loadProfile();
        return new JSONObject().put("t", type).put("from", profile.userId);
    }

    private static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Our profile and public key to every link. */
    public final void sendHello() {
        try {
            sendHelloTo(null);
        } catch (Exception e) {
            logger.log("BLE hello : " + e.getMessage());
        }
    }

    private void sendHelloTo(String address) throws Exception {
        NearCrypto.prepare(context);
        NearProfile profile = store.loadProfile();
        String pub = context.getSharedPreferences(NearCrypto.PREFS, 0).getString(NearCrypto.PUBLIC_KEY, "");
        JSONObject hello = me("hello").put("userId", profile.userId).put("name", profile.displayName)
                .put("bio", profile.bio).put("pubKey", pub == null ? "" : pub).put("mesh", 1);
        if (address == null) {
            enqueueWrite(bytes(hello), null);
        } else {
            write(bytes(hello), address);
        }
    }

    public final void sendAck(String id) {
        try {
            enqueueWrite(bytes(me("ack").put("id", id)), null);
        } catch (Exception e) {
            logger.log("BLE ack : " + e.getMessage());
        }
    }

    /** A chat message to its peer (sealed when the peer's key is known); false when no link takes it. */
    public final boolean sendMessage(NearMessage message) {
        try {
            NearProfile profile = store.loadProfile();
            String to = store.resolvePeer(message.peerId);
            if (to == null || to.trim().isEmpty()) {
                to = message.peerId;
            }
            JSONObject chat = me("chat").put("id", message.id).put("text", message.text).put("ts", message.createdAt)
                    .put("to", to).put("name", profile.displayName)
                    .put("replyToId", message.replyToId == null ? "" : message.replyToId)
                    .put("replyToText", message.replyToText == null ? "" : message.replyToText);
            JSONObject sealed = NearCrypto.seal(context, to, profile.userId, chat);
            if (!write(bytes(sealed != null ? sealed : chat), addressFor(message.peerId))) {
                return false;
            }
            pendingAcks.put(message.id, new PendingBle(message, 1));
            listener.log("BLE · envoyé");
            return true;
        } catch (Exception e) {
            logger.log("BLE : " + e.getMessage());
            return false;
        }
    }

    /** A file (up to MAX_FILE_BYTES) to a peer over BLE; returns the stored outgoing message or null. */
    public final NearMessage sendFile(String peerId, File file, String kind, String mime, String name, String caption) {
        try {
            if (!file.isFile() || file.length() == 0L || file.length() > MAX_FILE_BYTES) {
                return null;
            }
            String address = addressFor(peerId);
            if (address == null && links().isEmpty()) {
                return null;
            }
            String peer = store.resolvePeerId(peerId);
            if (peer == null || peer.trim().isEmpty()) {
                peer = peerId;
            }
            String fileName = name == null || name.trim().isEmpty() ? file.getName() : name;
            String label = caption != null && !caption.trim().isEmpty() ? caption
                    : "audio".equals(kind) ? "\ud83c\udfa4 Vocal"
                    : "image".equals(kind) ? "\ud83d\uddbc Photo" : "\ud83d\udcce " + fileName;
            byte[] data = Files.readAllBytes(file.toPath());
            NearProfile profile = store.loadProfile();
            String mediaId = UUID.randomUUID().toString();
            JSONObject packet = me("file").put("id", mediaId).put("kind", kind).put("mime", mime)
                    .put("fileName", fileName).put("size", data.length).put("text", label)
                    .put("ts", System.currentTimeMillis()).put("to", peer).put("name", profile.displayName)
                    .put("b64", Base64.encodeToString(data, Base64.NO_WRAP));
            if (!write(bytes(packet), address)) {
                return null;
            }
            String localPath = store.saveMediaFile(data, mediaId, extensionFor(mime));
            NearMessage message = new NearMessage(mediaId, peer, label, true, "ble", System.currentTimeMillis(), false, false,
                    kind, mediaId, mime, fileName, (long) data.length, localPath, null, "[]", "[]",
                    profile.userId, profile.displayName, null, null, null, false, null);
            store.saveMessage(message);
            pendingAcks.put(mediaId, new PendingBle(message, 1));
            listener.log("Fichier BLE envoi…");
            return message;
        } catch (Exception e) {
            logger.log("Fichier BLE : " + e.getMessage());
            return null;
        }
    }

    public final NearMessage createMedia(String peerId, File file, String kind, String mime, String name, String caption) {
        return sendFile(peerId, file, kind, mime, name, caption);
    }

    private static String extensionFor(String mime) {
        String type = mime == null ? "" : mime;
        return type.startsWith("image/") ? "jpg" : type.startsWith("audio/") ? "m4a" : type.startsWith("video/") ? "mp4" : "bin";
    }

    // ---- receiving ----

    /** A packet from a peer: written to our inbox, or notified/read from its outbox. */
    public static void onPacket(BleMeshManager manager, byte[] value, String address) {
        try {
            manager.handle(new JSONObject(new String(value, StandardCharsets.UTF_8)), address);
        } catch (Exception e) {
            manager.logger.log("BLE : paquet illisible");
        }
    }

    private void handle(JSONObject json, String address) throws Exception {
        if (address != null && !gattClients.containsKey(address)) {
            activeConnections.add(address);
        }
        String me = store.loadProfile().userId;
        switch (json.optString("t")) {
            case "chunk": {
                String id = json.getString("id");
                int total = json.getInt("tot");
                PendingChatChunk pending = (PendingChatChunk) chunkBuffers.compute(id, new BiFunctionAdapter(new ChunkBufferFactory(total)));
                pending.parts.put(json.getInt("i"), Base64.decode(json.getString("d"), Base64.NO_WRAP));
                pending.deviceKey = address == null ? "" : address;
                // Strictly increasing, so that only the timer of the latest chunk is current (NackRetryTask)
                // even when several chunks arrive within one millisecond.
                pending.lastChunkAt = Math.max(System.currentTimeMillis(), pending.lastChunkAt + 1);
                if (pending.parts.size() >= total) {
                    chunkBuffers.remove(id);
                    ByteArrayOutputStream whole = new ByteArrayOutputStream();
                    for (int i = 0; i < total; i++) {
                        whole.write((byte[]) pending.parts.get(i));
                    }
                    onPacket(this, whole.toByteArray(), address);
                } else {
                    mainHandler.postDelayed(new NackRetryTask(this, id, pending.lastChunkAt), chunkTimeout);
                }
                return;
            }
            case "nack": {
                SentChunkBundle sent = sentChunks.get(json.optString("id"));
                JSONArray missing = json.optJSONArray("missing");
                if (sent == null || missing == null) {
                    return;
                }
                for (int i = 0; i < missing.length(); i++) {
                    int index = missing.optInt(i, -1);
                    if (index >= 0 && index < sent.wrappers.length) {
                        queue.offer(new QueuedBleWrite(sent.wrappers[index], address));
                    }
                }
                drainWriteQueue();
                return;
            }
            case "hello": {
                String userId = json.optString("userId", json.optString("from"));
                if (userId.trim().isEmpty() || address == null) {
                    return;
                }
                String name = json.optString("name", "Baobab");
                String bio = json.optString("bio", "");
                String pubKey = json.optString("pubKey");
                app.nearby.messaging.PeerKeyStore.savePublicKey(context, userId, pubKey.trim().isEmpty() ? null : pubKey);
                String alias = store.registerEndpointAlias(address, userId, name);
                peers.put(address, new NearPeer(address, alias, name, bio, true));
                store.saveFriend(new NearFriend(alias, name, null, bio, 0L, System.currentTimeMillis(), address, 20, null));
                listener.onPeersChanged(buildPeerList());
                // A central that wrote first has not heard our hello yet.
                Long last = lastHelloAt.get(address);
                long now = System.currentTimeMillis();
                if (now - (last == null ? 0L : last) > 20000L) {
                    lastHelloAt.put(address, now);
                    sendHelloTo(address);
                }
                return;
            }
            case "sealed": {
                JSONObject inner = NearCrypto.open(context, json);
                if (inner != null && "chat".equals(inner.optString("t"))) {
                    receiveChat(inner, address, me);
                }
                return;
            }
            case "chat":
                receiveChat(json, address, me);
                return;
            case "file":
                receiveFile(json, address, me);
                return;
            case "relay": {
                String relayId = json.optString("id");
                String to = json.optString("to");
                if (relayId.trim().isEmpty() || to.trim().isEmpty() || !NearMessaging.rememberSeenId(context, relayId)
                        || NearMessaging.isRelayExpired(json)) {
                    return;
                }
                if (NearStore.isSamePeer(to, me)) {
                    JSONObject inner = NearCrypto.open(context, json.optJSONObject("payload"));
                    if (inner != null && "chat".equals(inner.optString("t"))) {
                        if (inner.optString("from").trim().isEmpty()) {
                            inner.put("from", json.optString("from"));
                        }
                        // The relaying device is not the sender, so no alias is taken from its address.
                        receiveChat(inner.put("id", inner.optString("id", relayId)), null, me);
                    }
                    return;
                }
                if (json.optInt("ttl", 0) <= 0 || NearStore.isSamePeer(json.optString("lastHop"), me)) {
                    return;
                }
                JSONObject forwarded = NearMessaging.nextRelayHop(me, json);
                NearMessaging.queuePendingRelay(context, forwarded);
                if (broadcast(bytes(forwarded), address)) {
                    listener.log("Mesh BLE · relais hop " + forwarded.optInt("hop"));
                }
                return;
            }
            case "ack":
            case "read": {
                String id = json.optString("id");
                PendingBle pending = pendingAcks.remove(id);
                if (pending == null) {
                    return;
                }
                store.markMessageRead(pending.msg.peerId, id);
                listener.log("Accusé BLE reçu");
                listener.onMessageSent(id);
                return;
            }
            case "typing": {
                String from = json.optString("from");
                String to = json.optString("to");
                if (from.trim().isEmpty() || (!to.trim().isEmpty() && !NearStore.isSamePeer(to, me))) {
                    return;
                }
                String peer = address != null ? store.registerEndpointAlias(address, from, null) : from;
                listener.onTyping(peer, json.optBoolean("on", true));
                return;
            }
            default:
        }
    }

    private String senderAlias(JSONObject json, String address, String name) {
        String from = json.optString("from");
        if (address == null) {
            String resolved = store.resolvePeer(from);
            return resolved == null || resolved.trim().isEmpty() ? from : resolved;
        }
        String alias = store.registerEndpointAlias(address, from, name);
        NearPeer known = peers.get(address);
        peers.put(address, new NearPeer(address, alias, name, known != null ? known.getBio() : "", true));
        return alias;
    }

    private boolean addressedToOthers(JSONObject json, String me) {
        String to = json.optString("to");
        return !to.trim().isEmpty() && !NearStore.isSamePeer(to, me);
    }

    private boolean known(String peer, String id) {
        for (NearMessage message : store.messagesFor(peer)) {
            if (id.equals(message.id)) {
                return true;
            }
        }
        return false;
    }

    private void receiveChat(JSONObject json, String address, String me) {
        String text = json.optString("text");
        String id = json.optString("id", UUID.randomUUID().toString());
        if (json.optString("from").trim().isEmpty() || text.trim().isEmpty() || addressedToOthers(json, me)) {
            return;
        }
        String name = json.optString("name", "Baobab");
        String peer = senderAlias(json, address, name);
        boolean duplicate = known(peer, id);
        if (!duplicate) {
            String replyToId = json.optString("replyToId");
            String replyToText = json.optString("replyToText");
            store.saveMessage(new NearMessage(id, peer, text, false, "ble", System.currentTimeMillis(), true, false, "text",
                    null, null, null, null, null, null, "[]", "[]", peer, name,
                    replyToId.isEmpty() ? null : replyToId, replyToText.isEmpty() ? null : replyToText, null, false, null));
        }
        mainHandler.post(new DispatchRunnable(this, 17, id));
        if (!duplicate) {
            listener.onItemRenamed(peer, text);
            listener.onMessageSent(id);
        }
        listener.onPeersChanged(buildPeerList());
    }

    private void receiveFile(JSONObject json, String address, String me) {
        String id = json.optString("id");
        byte[] data = Base64.decode(json.optString("b64"), Base64.NO_WRAP);
        if (json.optString("from").trim().isEmpty() || id.trim().isEmpty() || data.length == 0 || addressedToOthers(json, me)) {
            return;
        }
        String name = json.optString("name", "Baobab");
        String peer = senderAlias(json, address, name);
        String text = json.optString("text", "\ud83d\udcce");
        boolean duplicate = known(peer, id);
        if (!duplicate) {
            String mime = json.optString("mime", "application/octet-stream");
            String localPath = store.saveMediaFile(data, id, extensionFor(mime));
            store.saveMessage(new NearMessage(id, peer, text, false, "ble", System.currentTimeMillis(), true, false,
                    json.optString("kind", "file"), id, mime, json.optString("fileName", id), (long) data.length, localPath,
                    null, "[]", "[]", peer, name, null, null, null, false, null));
        }
        mainHandler.post(new DispatchRunnable(this, 17, id));
        if (!duplicate) {
            listener.onItemRenamed(peer, text);
            listener.onMessageSent(id);
        }
    }
}
