/*
 * Tests Baobab Near over the radio under Robolectric. MainActivity is Amina's phone, and each
 * Phone is another user in the same JVM with its own preferences, files, NearStore and
 * NearbyManager. All of them share InProcessMedium, so the test sets links and range directly.
 * Amina's preferences point at a NearCloudServer started for each test. Tests advance the main
 * looper clock with idle(ms) so radio timers run (retries, chunk reassembly, background windows),
 * then check stores, radio state, listener events and notifications.
 */
package com.nordevex.baobab

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.ui.BleMeshManager
import app.ui.NearHubScreen
import app.ui.BleMeshListener
import app.ui.NearCrypto
import app.ui.NearMessage
import app.ui.NearPeer
import app.ui.NearStore
import app.ui.NearbyManager
import app.ui.NearbyListener
import com.google.android.gms.nearby.connection.InProcessMedium
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.NearCloudServer
import java.io.File
import java.time.Duration

/**
 * Baobab Near over the air: MainActivity is the first phone; the others are second
 * NearbyManagers in the same JVM, each with its own prefs and files, on the in-process Nearby medium.
 */
@RunWith(RobolectricTestRunner::class)
class NearRadioTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A new server per test instance, started in setUp and stopped in tearDown.
     */
    private val cloud = NearCloudServer()

    /** Another phone: its own prefs, files and Nearby client; what its radio reports is kept in events. */
    class Phone(base: Context, val tag: String, name: String) : ContextWrapper(base) {
        // Each phone lives in its own "phone-<tag>" folder beside the app's data dir, and its
        // preference names are prefixed with the tag. getApplicationContext returns this wrapper,
        // so code that asks for the application context stays in this phone's storage.
        private val dir = File(base.filesDir.parentFile, "phone-$tag").apply { mkdirs() }
        override fun getSharedPreferences(n: String, mode: Int): SharedPreferences = super.getSharedPreferences("$tag-$n", mode)
        override fun getFilesDir() = File(dir, "files").apply { mkdirs() }
        override fun getCacheDir() = File(dir, "cache").apply { mkdirs() }
        override fun getApplicationContext(): Context = this
        // Listener calls land here as plain strings. Status texts are stored as they are; the
        // other calls add "msg:", "typing:", "stop:" and "gallery:" entries.
        val events = mutableListOf<String>()
        // The display name is committed before the radio below is built with this store.
        val store = NearStore(this).also { it.prefs.edit().putString("displayName", name).commit() }
        val id: String get() = store.loadProfile().userId
        val radio = NearbyManager(this, store, object : NearbyListener {
            override fun onPeersChanged(list: List<*>) {}
            override fun onMessageReceived(p: String, t: String, id: String) { events += "msg:$t" }
            override fun showStatus(s: String) { events += s }
            override fun onTyping(p: String, typing: Boolean) { events += "typing:$typing" }
            override fun onSendFailed(id: String) { events += "stop:$id" }
            override fun onGalleryReceived(p: String, l: ArrayList<*>) { events += "gallery:${l.size}" }
            override fun onPeerUpdated(e: NearPeer) {}
        })
        // Advertises and discovers, returning this so construction and start can be chained.
        fun on(): Phone { radio.startAdvertising(); radio.startDiscovery(); return this }
        fun texts(peer: String) = store.messagesFor(peer).map { it.text }
        /** Sends a chat sealed to peer as the chat screen does. */
        fun say(peer: String, msgId: String, text: String, to: String = peer) {
            // to defaults to peer but can name someone else, to test a chat the receiver is not
            // meant for.
            val chat = JSONObject().put("t", "chat").put("id", msgId).put("text", text).put("from", id).put("to", to).put("name", store.loadProfile().displayName)
            // Sealed for peer with this phone's keys. The !! fail the test if there is no link to
            // peer or if sealing returns null.
            radio.sendPayload(radio.findEndpointId(peer)!!, NearCrypto.seal(this, peer, id, chat)!!)
        }
    }

    @Before fun setUp() {
        // Forgets every endpoint from the previous test. The NearHubScreen statics are cleared for
        // the same reason.
        InProcessMedium.reset()
        NearHubScreen.currentChatKey = null
        NearHubScreen.recorder = null
        cloud.start()
        // Amina's display name and the server URL are written before any activity is launched.
        app.getSharedPreferences("baobab_near", 0).edit().putString("nearApiUrl", cloud.url()).putString("displayName", "Amina").commit()
    }

    @After fun tearDown() = cloud.stop()

    /**
     * Moves the main clock by ms, running everything that falls due. With 0 it runs only what is
     * due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Grants everything the scan asks for, plus microphone and notifications, so no prompt
     * interrupts a test.
     */
    private fun grantRadio() = shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Clicks the view showing label (the first one after a view showing after, when given). */
    private fun click(root: View, label: String, after: String? = null, settle: Boolean = true) {
        // With after, the search starts at the first TextView whose text starts with after. For
        // example, "Chat" after "Chidi" picks the button in Chidi's row. If after is absent,
        // indexOfFirst gives -1 and drop throws. Labels must match exactly here, unlike a prefix
        // match.
        val all = views(root)
        val from = if (after == null) 0 else all.indexOfFirst { it is TextView && it.text.startsWith(after) }
        all.drop(from).first { it is TextView && it.text.toString() == label }.performClick()
        // Without settle nothing queued runs, so a test can look at the state right after the
        // click.
        if (settle) idle()
    }

    private fun type(root: View, text: String) =
        (views(root).first { it is EditText && it.hint?.toString() == "Message…" } as EditText).setText(text)

    /**
     * A null intent launches the activity as from the launcher. The idle lets onCreate's posted
     * work run.
     */
    private fun launch(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

    /** Amina opens the Near hub and starts "Scanner l'entourage" (permissions already granted). */
    private fun scan(a: MainActivity) {
        a.navigate("baobab://near", true); idle()
        click(a.hubContent, "Scanner l’entourage")
        // Gives 3 s of clock for discovery, the link and the hello exchange.
        idle(3000)
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun scanAsksPermissionsFindsAndLinksThePhonesAroundThenStopsRadarAndAll() {
        val bob = Phone(app, "bob", "Bob").on()
        val zoe = Phone(app, "zoe", "Zoé").on()
        idle(500)
        // Kept past the activity's life, so the other phones can be checked after it closes.
        lateinit var aminaEndpoint: String
        lateinit var ble: BleMeshManager
        launch().use { c ->
            val a = c.get()
            a.navigate("baobab://near", true); idle()
            click(a.hubContent, "Scanner l’entourage")
            // The first scan asks for the radio permissions.
            assertTrue(shadowOf(a).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.BLUETOOTH_SCAN))
            // (Robolectric answers the request at once with no result, which the app takes as allowed.)
            // The user switches Bluetooth on, allows the radios and scans again
            grantRadio()
            val adapter = app.getSystemService(BluetoothManager::class.java).adapter
            shadowOf(adapter).setEnabled(true)
            // Stops the scan begun before the grant and starts a fresh one.
            click(a.hubContent, "Arrêter le scan")
            click(a.hubContent, "Scanner l’entourage")
            idle(3000)
            val radio = a.nearDiscovery!!
            // Amina's endpoint id on the medium, used later to check that the other phones dropped
            // it.
            aminaEndpoint = InProcessMedium.endpointIdOf(radio.client)
            ble = a.nearBle!!
            assertTrue(radio.advertising && radio.discovering && a.nearBle!!.advertising && a.nearBle!!.scanning)
            // each side saw the other under its name, one of them linked, and both exchanged hello and keys
            assertTrue(bob.events.toString(), bob.events.any { it.startsWith("Vu Amina") })
            // One accepted link each, to Bob and to Zoé.
            assertEquals(2, radio.acceptedEndpoints.size)
            val amina = a.nearStore.loadProfile().userId
            assertTrue(bob.store.isFriend(amina) && a.nearStore.isFriend(bob.id) && a.nearStore.isFriend(zoe.id))
            // Bob stored Amina's public key under "peer_pub_" plus her id.
            assertNotNull(bob.getSharedPreferences("baobab_near_crypto", 0).getString("peer_pub_$amina", null))
            // the radar lists them with the BLE peers, the favourite first, then the linked ones
            a.nearStore.setFavorite(zoe.id, true)
            // A BLE scan result for an unknown device at -50 dBm, listed as "Baobab BLE".
            a.nearBle!!.scanCallback.onScanResult(1, ScanResult(adapter.getRemoteDevice("11:22:33:44:55:66"), null, -50, 0L))
            idle()
            // Zoé comes first as the favourite, then linked Bob, then the BLE-only device.
            assertEquals(listOf("Zoé", "Bob", "Baobab BLE"), a.peerList.map { it.displayName })
            assertTrue(a.peerList[0].connected && a.peerList[1].connected)
            a.navigate("baobab://near", true); idle()
            assertTrue(texts(a.hubContent).contains("Bob"))

            // Stopping the scan stops discovery only. Advertising and both links stay up, and the
            // hub says so.
            click(a.hubContent, "Arrêter le scan")
            assertFalse(radio.discovering)
            assertTrue(radio.advertising && radio.acceptedEndpoints.size == 2)
            assertTrue(texts(a.hubContent).contains("Joignable actif — radar arrêté"))
            assertTrue(texts(a.hubContent).contains("Scanner l’entourage"))
        }
        // The use block has closed the activity, and 100 ms lets its shutdown reach the other
        // phones.
        idle(100)
        // closing the app stops every radio: the others lose the link
        assertFalse(ble.advertising || ble.scanning || ble.gattServer != null)
        assertFalse(aminaEndpoint in bob.radio.acceptedEndpoints || aminaEndpoint in zoe.radio.acceptedEndpoints)
        assertTrue(bob.events.contains("Lien radio coupé — reconnexion…"))
    }

    @Test
    fun sealedChatGoesBothWaysWithAcksAndTheNotificationOpensTheChat() {
        grantRadio()
        val bob = Phone(app, "bob", "Bob").on()
        idle(500)
        var opened: Intent
        launch().use { c ->
            val a = c.get()
            scan(a)
            val amina = a.nearStore.loadProfile().userId
            click(a.hubContent, "Ouvrir le chat")
            val root = a.window.decorView
            type(root, "Salut Bob")
            // Not settling, so the message is still waiting in retries for its ack.
            click(root, "Envoyer", settle = false)
            // on the air the text is sealed to Bob's key, and waits for its ack
            val pending = a.nearDiscovery!!.retries.values.single() as app.ui.PendingRadio
            assertEquals("sealed", pending.json.optString("t"))
            // A third phone, Eve, cannot open the sealed payload.
            assertNull(NearCrypto.open(Phone(app, "eve", "Eve"), pending.json))
            idle(500)
            assertEquals(listOf("Salut Bob"), bob.texts(amina))
            // Typing in the field also told Bob that Amina was typing.
            assertTrue(bob.events.contains("typing:true"))
            assertTrue(a.nearDiscovery!!.retries.isEmpty())
            // Bob's ack cleared the retry and marked the message delivered.
            assertTrue(a.nearStore.messagesFor(bob.id).single().delivered)

            // Amina has left the chat when Bob answers
            a.navigate("baobab://newtab", true)
            // This message is addressed to another id. Amina's store keeps only the message meant
            // for her, as the assert below shows.
            bob.say(amina, "m-x", "Pas pour toi", to = "0f1e2d3c-4b5a-4978-8695-a4b3c2d1e0f9")
            bob.say(amina, "m-bob-1", "Salut Amina")
            idle(500)
            assertEquals(listOf("Salut Bob", "Salut Amina"), a.nearStore.messagesFor(bob.id).map { it.text })
            assertTrue(bob.events.contains("Accusé radio reçu"))
            // A single notification, in the form "name: text", for the message received while the
            // chat was closed.
            val n = notifications().single()
            assertEquals("Bob: Salut Amina", n.extras.getCharSequence("android.text").toString())
            opened = shadowOf(n.contentIntent).savedIntent
        }
        // Cleared so the chat key can only come from the notification's intent.
        NearHubScreen.currentChatKey = null
        launch(opened).use { c ->
            assertEquals(bob.id, NearHubScreen.currentChatKey)
            assertTrue(texts(c.get().window.decorView).contains("Salut Amina"))
        }
    }

    @Test
    fun aRadioMessageWithoutAckIsResentOnceThenReported() {
        grantRadio()
        val bob = Phone(app, "bob", "Bob").on()
        idle(500)
        launch().use { c ->
            val a = c.get()
            scan(a)
            click(a.hubContent, "Ouvrir le chat")
            type(a.window.decorView, "Tu m’entends ?")
            click(a.window.decorView, "Envoyer", settle = false)
            // Bob gets it, but goes out of range before his ack leaves
            InProcessMedium.setInRange(a.nearDiscovery!!.client, bob.radio.client, false)
            // Clock trace: at 1.9 s there has been one try, at 2.1 s the second, and by 4.1 s
            // retries is empty and the status is set.
            idle(1900)
            assertEquals(1, (a.nearDiscovery!!.retries.values.single() as app.ui.PendingRadio).tries)
            idle(200)
            assertEquals(2, (a.nearDiscovery!!.retries.values.single() as app.ui.PendingRadio).tries)
            idle(2000)
            assertTrue(a.nearDiscovery!!.retries.isEmpty())
            assertEquals("Pas d’accusé radio — Internet prend le relais si possible", a.nearStatus)
        }
    }

    @Test
    fun filesAndVoiceNotesGoBothWays() {
        grantRadio()
        val bob = Phone(app, "bob", "Bob").on()
        idle(500)
        launch().use { c ->
            val a = c.get()
            scan(a)
            val amina = a.nearStore.loadProfile().userId
            click(a.hubContent, "Ouvrir le chat")
            val root = a.window.decorView
            // a file picked with "+"
            val doc = File(app.cacheDir, "plan.pdf").apply { writeBytes(ByteArray(40_000) { (it % 251).toByte() }) }
            click(root, "+")
            // Answers the picker that "+" launched, with the file.
            val pick = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(doc)))
            idle(500)
            val got = bob.store.messagesFor(amina).single()
            assertEquals("plan.pdf", got.fileName)
            assertTrue(File(got.mediaLocalPath!!).readBytes().contentEquals(doc.readBytes()))
            // Bob's ack marked Amina's copy delivered.
            assertTrue(a.nearStore.messagesFor(bob.id).single().delivered)
            // a voice note: record, then stop
            click(root, "🎤")
            // Fills the file the recorder writes with 3000 bytes, the size then checked on Bob's
            // side.
            NearHubScreen.recordFile!!.writeBytes(ByteArray(3000) { 7 })
            Thread.sleep(450) // the recorder measures the wall clock; a note under 400 ms is refused
            idle(1500)
            click(a.window.decorView, "■")
            idle(500)
            val voice = bob.store.messagesFor(amina).last()
            assertEquals("audio", voice.kind)
            assertEquals(3000L, File(voice.mediaLocalPath!!).length())
            // nothing over 15 MiB goes on the radio
            val big = File(app.cacheDir, "film.mp4").apply { java.io.RandomAccessFile(this, "rw").use { it.setLength(15L * 1024 * 1024 + 1) } }
            // 15 MiB plus one byte, so sendFile returns null.
            assertNull(a.nearDiscovery!!.sendFile(bob.id, big, "video", "video/mp4", "film.mp4", null))
            // and Bob sends a photo back
            val photo = File(bob.cacheDir, "soleil.jpg").apply { writeBytes(ByteArray(5000) { 3 }) }
            assertNotNull(bob.radio.sendFile(amina, photo, "image", "image/jpeg", "soleil.jpg", null))
            idle(500)
            val back = a.nearStore.messagesFor(bob.id).last()
            // An image message carries "🖼 Photo" as its text.
            assertEquals("🖼 Photo", back.text)
            assertEquals(5000L, File(back.mediaLocalPath!!).length())
            assertTrue(bob.events.contains("Fichier Near envoyé"))
            assertEquals("Fichier Near reçu", a.nearStatus)
            // and Amina shares her gallery from the radar
            val pic = File(a.nearStore.photosDir, "g-1.jpg").apply { writeBytes(ByteArray(2000) { 9 }) }
            a.nearStore.saveGallery(listOf(pic.absolutePath))
            click(a.window.decorView, "←")
            click(a.hubContent, "Envoyer ma galerie")
            idle(500)
            // Bob's listener got one photo, and it joined his own profile's gallery.
            assertTrue(bob.events.contains("gallery:1"))
            assertEquals(1, bob.store.loadProfile().galleryPaths.size)
        }
    }

    @Test
    fun aMessageForAPhoneOutOfRangeIsRelayedAndOnlyItsRecipientCanReadIt() {
        grantRadio()
        val bob = Phone(app, "bob", "Bob").on()
        val chidi = Phone(app, "chidi", "Chidi").on()
        idle(500)
        launch().use { c ->
            val a = c.get()
            scan(a)
            val amina = a.nearStore.loadProfile().userId
            // the three met once; now Chidi is out of Amina's range, Bob is between them
            InProcessMedium.setInRange(a.nearDiscovery!!.client, chidi.radio.client, false)
            idle(5000)
            a.navigate("baobab://near", true); idle()
            click(a.hubContent, "Chat", after = "Chidi")
            type(a.window.decorView, "Par Bob")
            click(a.window.decorView, "Envoyer")
            idle(500)
            assertEquals(listOf("Par Bob"), chidi.texts(amina))
            // A relayed message is recorded on the "mesh" channel.
            assertEquals("mesh", a.nearStore.messagesFor(chidi.id).single().channel)
            // Bob's relay queue keeps the payload with ttl 3. It is sealed for Chidi, so it
            // neither opens for Bob nor lands in his store.
            val kept = JSONArray(bob.getSharedPreferences("baobab_near_relay", 0).getString("pending_relay", "[]")).getJSONObject(0)
            assertEquals(3, kept.getInt("ttl"))
            assertNull(NearCrypto.open(bob, kept.getJSONObject("payload")))
            assertTrue(bob.texts(amina).isEmpty())

            // out of everyone's range: Bob keeps the relay and hands it on when Chidi is back
            InProcessMedium.setInRange(bob.radio.client, chidi.radio.client, false)
            // With Bob also cut off from Chidi, the second text stays with Bob.
            idle(5000)
            type(a.window.decorView, "Plus tard")
            click(a.window.decorView, "Envoyer")
            idle(500)
            assertEquals(listOf("Par Bob"), chidi.texts(amina))
            InProcessMedium.setInRange(bob.radio.client, chidi.radio.client, true)
            // Back in range, Bob hands the kept relay on to Chidi.
            idle(5000)
            assertEquals(listOf("Par Bob", "Plus tard"), chidi.texts(amina))

            // Chidi says hello to Bob as Amina with his own key: Bob keeps Amina's key.
            val keyOf = { c: Context, name: String -> c.getSharedPreferences("baobab_near_crypto", 0).getString(name, null) }
            // The hello claims Amina's id but carries Chidi's own key.
            chidi.radio.sendPayload(chidi.radio.findEndpointId(bob.id)!!, JSONObject().put("t", "hello").put("userId", amina)
                .put("name", "Amina").put("pubKey", keyOf(chidi, "p256_pub_x509")))
            idle(500)
            // Bob still holds Amina's real key.
            assertEquals(keyOf(a, "p256_pub_x509"), keyOf(bob, "peer_pub_$amina"))
        }
    }

    @Test
    fun bleMeshReassemblesChunksAcksAndSendsChunkedToThePeerMtu() {
        grantRadio()
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        val seen = mutableListOf<String>()
        // A store on the application itself, which is Amina's.
        val store = NearStore(app)
        val ble = BleMeshManager(app, store, object : BleMeshListener {
            override fun showStatus(status: String) { seen += status }
            override fun onMessageSent(messageId: String) { seen += "sent:$messageId" }
            override fun onTyping(peerId: String, typing: Boolean) {}
            override fun onPeersChanged(list: List<*>) {}
            override fun onItemRenamed(peerId: String, text: String) { seen += "msg:$text" }
        })
        ble.start()
        assertTrue(ble.advertising && ble.scanning && ble.gattServer != null)
        // an iPhone found by the scan: our GATT client links to its inbox
        val phone = adapter.getRemoteDevice("11:22:33:44:55:66")
        // The scan result makes the manager open a GATT client to the device.
        ble.scanCallback.onScanResult(1, ScanResult(phone, null, -50, 0L))
        val gatt = shadowOf(phone).bluetoothGatts.single()
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(BleMeshManager.SERVICE_UUID, 0).apply {
            addCharacteristic(BluetoothGattCharacteristic(BleMeshManager.INBOX_CHAR_UUID, 8, 16))
            addCharacteristic(BluetoothGattCharacteristic(BleMeshManager.OUTBOX_CHAR_UUID, 16, 1))
        })
        // Simulates the link coming up, after which our hello is written to the device.
        shadowOf(phone).simulateGattConnectionChange(0, 2)
        idle(300)
        assertTrue(String(shadowOf(gatt).latestWrittenBytes).contains("\"t\":\"hello\""))
        // as a central the iPhone writes its hello, then a long chat in chunks to our inbox, one missing at first
        val inbox = ble.gattServer!!.getService(BleMeshManager.SERVICE_UUID).getCharacteristic(BleMeshManager.INBOX_CHAR_UUID)
        // Simulates the device writing json to our inbox characteristic at offset 0, with a
        // response requested.
        fun write(json: JSONObject) = shadowOf(ble.gattServer).notifyOnCharacteristicWriteRequest(phone, 1, inbox, false, true, 0, json.toString().toByteArray())
        val ios = "0f1e2d3c-4b5a-4978-8695-a4b3c2d1e0f9"
        write(JSONObject().put("t", "hello").put("userId", ios).put("name", "Ifeoma").put("pubKey", ""))
        val long = "Bonjour du iPhone ".repeat(40)
        val whole = JSONObject().put("t", "chat").put("id", "ios-1").put("from", ios).put("text", long).put("name", "Ifeoma").toString().toByteArray()
        // Splits the chat's bytes into 150-byte pieces, each Base64-encoded without line breaks.
        val parts = whole.toList().chunked(150).map { android.util.Base64.encodeToString(it.toByteArray(), android.util.Base64.NO_WRAP) }
        // Writes every piece except index 1.
        parts.forEachIndexed { i, d -> if (i != 1) write(JSONObject().put("t", "chunk").put("id", "c1").put("i", i).put("tot", parts.size).put("d", d)) }
        // After 4.1 s the reassembly asks again, with a nack listing [1].
        idle(4100)
        val nack = JSONObject(String(shadowOf(gatt).latestWrittenBytes))
        assertEquals("nack", nack.getString("t"))
        assertEquals("[1]", nack.getJSONArray("missing").toString())
        // The missing piece completes the message: it is stored, reported to the listener and
        // acked.
        write(JSONObject().put("t", "chunk").put("id", "c1").put("i", 1).put("tot", parts.size).put("d", parts[1]))
        idle(100)
        assertEquals(long, store.messagesFor(ios).single().text)
        assertTrue(seen.contains("msg:$long"))
        assertEquals("ack", JSONObject(String(shadowOf(gatt).latestWrittenBytes)).getString("t"))

        // our reply is cut to the iPhone's MTU and written piece by piece
        val reply = NearMessage("me-1", ios, "Réponse ".repeat(120), true, "ble", 0L, false, false, "text", null, null, null, null, null, null, "[]", "[]", store.loadProfile().userId, "Amina", null, null, null, false, null)
        assertTrue(ble.sendMessage(reply))
        val writes = mutableListOf<String>()
        // The shadow keeps only the latest write, so sampling it every 16 ms for 40 turns records
        // each new value once.
        repeat(40) { shadowOf(gatt).latestWrittenBytes?.let { b -> String(b).let { s -> if (writes.lastOrNull() != s) writes += s } }; idle(16) }
        val chunks = writes.map { JSONObject(it) }.filter { it.optString("t") == "chunk" }
        // The reply needs more than one chunk, and no write exceeds 517 − 3 = 514 bytes.
        assertTrue(chunks.size > 1 && writes.all { it.toByteArray().size <= 517 - 3 })
        // Ordered by index and decoded, the chunks give back the reply's JSON.
        val joined = chunks.sortedBy { it.getInt("i") }.flatMap { android.util.Base64.decode(it.getString("d"), 0).toList() }
        assertEquals(reply.text, JSONObject(String(joined.toByteArray())).getString("text"))
        // The device's ack for me-1 makes the manager report the message sent.
        write(JSONObject().put("t", "ack").put("id", "me-1").put("from", ios))
        assertTrue(seen.contains("sent:me-1"))
        ble.stopAll()
        assertTrue(shadowOf(gatt).isClosed)
    }

    @Test
    fun backgroundRadarIsSwitchedOnFromTheHubRunsWindowsAndNotifiesOncePerDay() {
        grantRadio()
        // Bob only advertises, so Amina can see him but he does not scan.
        val bob = Phone(app, "bob", "Bob")
        bob.radio.startAdvertising()
        idle(100)
        launch().use { c ->
            val a = c.get()
            a.navigate("baobab://near", true); idle()
            click(a.hubContent, "Notifications fond : désactivé")
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            // Row 1 picks the 15-minute interval.
            shadowOf(dialog.listView).performItemClick(1)
            idle()
            val prefs = app.getSharedPreferences("baobab_near_background", 0)
            assertTrue(prefs.getBoolean("enabled", false))
            assertEquals(15L, prefs.getLong("interval_min", 0))
            assertEquals(NearBackgroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
            assertTrue(texts(a.hubContent).contains("Notifications fond : 15 mn"))
        }
        val svc = Robolectric.buildService(NearBackgroundService::class.java).create().startCommand(0, 1)
        val service = svc.get()
        // The service has gone to the foreground with its notification.
        assertEquals(99001, shadowOf(service).lastForegroundNotificationId)
        // A start command during the window (a settings change) leaves it to end on time.
        idle(5_000)
        svc.startCommand(0, 2)
        // About 21 s after the start, the window has reported Bob, and the notification opens the
        // Near hub.
        idle(16_000)
        val near = notifications().filter { it.extras.getCharSequence("android.text")?.contains("est à proximité") == true }
        assertEquals("Bob est à proximité.", near.single().extras.getCharSequence("android.text").toString())
        assertEquals("baobab://near", shadowOf(near.single().contentIntent).savedIntent.data.toString())
        // the next window, 15 minutes later, sees Bob again but does not notify again
        app.getSystemService(NotificationManager::class.java).cancelAll()
        // A full interval plus the window later, Bob is seen again but no second notice is posted.
        idle(15 * 60_000L + 21_000)
        assertTrue("Bob" in service.windowPeerNames.values)
        assertTrue(notifications().none { it.extras.getCharSequence("android.text")?.contains("est à proximité") == true })
        svc.destroy()
        // Destroying the service takes it out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
