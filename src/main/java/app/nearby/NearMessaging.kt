/*
 * Holds the app's messaging helpers in a companion object, and an instance that implements several
 * framework callbacks with empty or minimal bodies. Outgoing text is first saved to NearStore by
 * createOutgoingMessage or sendGroupMessage. postMessage and uploadMedia send to the cloud server
 * on the calling thread, and storeIncomingMessage merges server JSON back into the store,
 * downloading media when allowed. The functions that take a callback trim the cloud URL from
 * NearStore, report a missing URL or no network at once on the caller's thread, and otherwise run
 * a task object on a new thread. Relay envelopes carry ttl, hop and an expiry in seconds;
 * rememberSeenId, queuePendingRelay and pendingRelays share the baobab_near_relay preferences
 * under the keys seen_ids and pending_relay.
 */
package app.nearby

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.Selection
import android.text.Spannable
import android.util.Log
import android.view.inputmethod.InputConnection
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.emoji2.text.EmojiSpan
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.AccountState
import app.ui.ActionResult
import app.ui.NameResolver
import app.ui.ApiRequestTask
import app.ui.CallbackClickListener
import app.ui.CardBuilder
import app.ui.ChatNetworkTask
import app.ui.InboxRefreshTask
import app.ui.InboxManager
import app.ui.MailItem
import app.ui.MailPreview
import app.ui.MainMenuAction
import app.ui.MessagePullTask
import app.ui.MultiClickListener
import app.ui.NearFriend
import app.ui.NearMessage
import app.ui.NearStore
import app.ui.SendMediaTask
import app.ui.ApiTask
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.TaskCompletionSource
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.nordevex.baobab.MainActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.regex.Pattern
import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.min

/**
 * Implements several unrelated callback and factory interfaces at once, so one object can be
 * passed wherever any of them is expected. Its instance methods keep no state, so every instance
 * behaves the same.
 */
open class NearMessaging() : MenuPresenter.Callback, ViewModelProvider.Factory, androidx.core.text.TextDirectionAlgorithm, RemoteCall<Any, Any>, OnFailureListener {

    /**
     * The arguments are ignored: this constructor and the two below build the same object as the
     * no-argument one.
     */
    constructor(variant: Int) : this()

    constructor(variant: Int, option: Int) : this()

    constructor(view: RecyclerView) : this()

    // 0 = right-to-left, 1 = left-to-right, 2 = not yet determined
    override fun checkRtl(sequence: CharSequence?, index: Int): Int {
        // index is the number of leading characters to examine, not a start position. The loop
        // reads positions 0 until index and stops at the first character that settles the
        // direction. For "12 ab" with index 5, the digits and the space leave 2, then 'a' gives 1,
        // which is returned. With index 0 or less nothing is read, sequence may be null, and 2 is
        // returned; otherwise a null sequence throws.
        var directionality = 2
        var charIndex = 0
        while (charIndex < index && directionality == 2) {
            val value = Character.getDirectionality(sequence!![charIndex])
            directionality = if (value == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                1
            } else {
                if (value == Character.DIRECTIONALITY_RIGHT_TO_LEFT || value == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    0
                } else {
                    // Explicit embedding and override marks settle the direction just as strong
                    // letters do. Every other class, such as digits, spaces and punctuation, keeps
                    // the scan going.
                    when (value) {
                        Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING, Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE -> 1
                        Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING, Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE -> 0
                        else -> 2
                    }
                }
            }
            charIndex++
        }
        return directionality
    }

    /**
     * Returns false for every span; the argument is not read.
     */
    fun shouldIgnoreSpan(span: Spannable?): Boolean {
        return false
    }

    /**
     * This and the state callbacks after it, up to onFinished, have empty bodies and are not open,
     * so calling them never has any effect.
     */
    fun onAdvertisingChanged(running: Boolean) {}

    fun onConnectionStateChanged(connected: Boolean) {}

    fun onDiscoveryChanged(running: Boolean) {}

    fun onScanChanged(running: Boolean) {}

    fun onDisconnected() {}

    fun onStopped() {}

    fun onPayloadProgress(progress: Int) {}

    fun onStarted() {}

    fun onFinished() {}

    // Base of androidx.core's SoftwareKeyboardControllerCompat.Impl: ImeController overrides both.
    open fun show() {}

    /**
     * Open and empty, so only a subclass can give pausing any behaviour.
     */
    open fun onPause() {}

    /**
     * Every failure passed here is logged at warning level with the same tag, the same text and
     * its stack trace, whatever operation failed. Nothing is rethrown or retried.
     */
    override fun onFailure(exception: java.lang.Exception) {
        Log.w(
            "NearbyConnections",
            "Failed to start discovery.",
            exception
        )
    }

    /**
     * Closing a menu needs no cleanup here.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusClosing: Boolean) {}

    /**
     * Returning false tells the menu presenter that this callback did not handle the submenu.
     */
    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        return false
    }

    companion object {
        /**
         * Both slots start empty, and none of the functions below reads or writes them.
         */
        var activeInstance: NearMessaging? = null
        var pendingInstance: NearMessaging? = null

        /**
         * Each of these shared instances is a separate object, created when the companion object
         * is initialized. The class keeps no state, so they differ only by identity.
         */
        val defaultInstance: NearMessaging = NearMessaging()

        val relayInstance: NearMessaging = NearMessaging()

        /**
         * A blank cloud URL reports an empty list at once on the caller's thread. Otherwise
         * ApiRequestTask runs on a new thread.
         */
        @JvmStatic
        fun fetchGroups(store: NearStore, onResult: (List<Any?>) -> Unit) {
            val base = store.getApiUrl().trim().trimEnd('/')
            if (base.isEmpty()) {
                onResult(emptyList())
                return
            }
            @Suppress("UNCHECKED_CAST")
            val task = ApiRequestTask(store, base, { onResult(it as List<Any?>) })
            // thread() starts the thread immediately. Whatever the task reports arrives on that
            // worker thread, so UI updates in onResult must be posted back to the main thread.
            thread(block = task)
        }

        /**
         * Returns true only the first time a non-blank id is passed, recording it in the seen_ids
         * list; a repeat returns false and writes nothing. The list keeps the 500 most recent ids
         * in insertion order, so an id pushed out by 500 newer ones counts as new again.
         */
        @JvmStatic
        fun rememberSeenId(ctx: Context, id: String): Boolean {
            // A blank id is never recorded and is reported as not new.
            if (id.isBlank()) {
                return false
            }
            val prefs = ctx.getSharedPreferences(
                "baobab_near_relay",
                Context.MODE_PRIVATE
            )
            // A stored value that is not valid JSON makes JSONArray throw. It is replaced by an
            // empty list, so every id counts as new again, and the bad value is overwritten on the
            // next write.
            val seen = runCatching {
                JSONArray(
                    prefs.getString(
                        "seen_ids",
                        "[]"
                    )
                )
            }
            val merged: JSONArray
            val r = seen.exceptionOrNull()
            if (r != null) merged = JSONArray() else merged = seen.getOrThrow()
            // A linear search over at most 500 entries; optString turns entries that are not
            // strings into text before comparing.
            for (i in 0 until merged.length()) {
                if (merged.optString(i) == id) {
                    return false
                }
            }
            merged.put(id)
            // With 500 ids stored, adding one gives 501, and the loop removes index 0, the oldest,
            // leaving 500.
            while (merged.length() > 500) {
                merged.remove(0)
            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following call already sees the new id.
            prefs.edit().putString(
                "seen_ids",
                merged.toString()
            ).apply()
            return true
        }

        /**
         * Text shown for a message that has no text of its own. Any kind other than image, video
         * and audio, including file, shows the file name, or Fichier when the name is null; an
         * empty name gives the paperclip alone.
         */
        @JvmStatic
        fun attachmentLabel(kind: String, fileName: String?): String =
            when (kind) {
                "image" -> "📷 Photo"
                "video" -> "🎬 Vidéo"
                "audio" -> "🎤 Vocal"
                else -> "📎 " + (fileName ?: "Fichier")
            }

        /**
         * Copies the envelope through its JSON text, so the caller's object is left untouched. It
         * then lowers ttl by one without going below 0, adds one to hop and sets lastHop. A
         * missing ttl counts as 1 and a missing hop as 0. So ttl 4, hop 0 becomes ttl 3, hop 1,
         * and an envelope with no ttl leaves with ttl 0 and hop 1.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun nextRelayHop(myUserId: String, envelope: JSONObject): JSONObject =
            JSONObject(
                envelope.toString()
            )
                .put(
                    "ttl",
                    max(0, envelope.optInt("ttl", 1) - 1)
                )
                .put(
                    "hop",
                    envelope.optInt("hop", 0) + 1
                )
                .put(
                    "lastHop",
                    myUserId
                )

        /**
         * Sends one message to serverUrl/v1/messages on the calling thread and blocks until the
         * answer arrives, waiting up to 15 s to connect and 20 s to read. Returns null on a 2xx
         * status and otherwise a short French text for the user. Exceptions are turned into that
         * text instead of being thrown.
         */
        @JvmStatic
        fun postMessage(
            serverUrl: String, fromUserId: String, message: NearMessage, deviceToken: String
        ): String? {
            var connection: HttpURLConnection? = null
            return try {
                // serverUrl is appended to directly, so it must already lack a trailing slash, as
                // the trimmed base URLs elsewhere do.
                connection = URL("$serverUrl/v1/messages").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.setRequestProperty(
                    "Content-Type",
                    "application/json"
                )
                connection.setRequestProperty(
                    "Accept",
                    "application/json"
                )
                // The device token header is sent only when a token is present; a blank token
                // leaves it out.
                if (deviceToken.isNotBlank()) {
                    connection.setRequestProperty(
                        "X-Near-Device-Token",
                        deviceToken
                    )
                }
                connection.doOutput = true
                connection.connectTimeout = 15_000
                connection.readTimeout = 20_000
                // Group messages carry an empty recipient and a groupId instead
                val toKey = if (message.groupId.isNullOrBlank()) NameResolver.extractUuid(
                    message.peerId
                ) ?: message.peerId.lowercase() else ""
                // The sender id is reduced to the UUID found in it, or else lowercased, which is
                // the same rule the recipient above gets for direct messages. storeIncomingMessage
                // normalizes ids the same way, so they compare equal on both sides.
                val fromKey = NameResolver.extractUuid(
                    fromUserId
                ) ?: fromUserId.lowercase()
                // JSONObject.put with a null value removes the key, so a missing mediaId, mime,
                // fileName or size is simply left out of the body.
                val payload = JSONObject()
                    .put(
                        "id",
                        message.id
                    )
                    .put(
                        "fromId",
                        fromKey
                    )
                    .put(
                        "toId",
                        toKey
                    )
                    .put(
                        "text",
                        message.text
                    )
                    .put(
                        "kind",
                        message.kind
                    )
                    .put(
                        "mediaId",
                        message.mediaId
                    )
                    .put(
                        "mime",
                        message.mime
                    )
                    .put(
                        "fileName",
                        message.fileName
                    )
                    .put(
                        "size",
                        message.size as Any?
                    )
                    .put(
                        "createdAt",
                        message.createdAt
                    )
                // Optional fields are added only when they carry text, and forwarded only when it
                // is true, so the server never receives empty strings for them.
                if (message.groupId?.isNotBlank() == true) {
                    payload.put(
                        "groupId",
                        message.groupId
                    )
                }
                if (message.senderName?.isNotBlank() == true) {
                    payload.put(
                        "fromName",
                        message.senderName
                    )
                }
                if (message.replyToId?.isNotBlank() == true) {
                    payload.put(
                        "replyToId",
                        message.replyToId
                    )
                }
                if (message.replyToText?.isNotBlank() == true) {
                    payload.put(
                        "replyToText",
                        message.replyToText
                    )
                }
                if (message.replyToName?.isNotBlank() == true) {
                    payload.put(
                        "replyToName",
                        message.replyToName
                    )
                }
                if (message.forwarded) {
                    payload.put(
                        "forwarded",
                        true
                    )
                }
                if (message.forwardedFromName?.isNotBlank() == true) {
                    payload.put(
                        "forwardedFromName",
                        message.forwardedFromName
                    )
                }
                // Writing and closing the output stream sends the body. Reading responseCode
                // afterwards waits for the server's answer.
                connection.outputStream.use {
                    it.write(
                        payload.toString()
                            .toByteArray(
                                    Charsets.UTF_8
                            )
                    )
                }
                // Any status outside 200 to 299 becomes a text with the code; for example, 503
                // gives "Serveur Near (503)".
                if (connection.responseCode !in 200..299) {
                    "Serveur Near (${connection.responseCode})"
                } else {
                    null
                }
            } catch (exception: Exception) {
                // Exception messages are matched as text. Host-resolution failures map to Pas
                // d’Internet, and anything that mentions timeout, in any case, maps to Réseau trop
                // lent. Anything else gives its first 90 characters, or Échec réseau when the
                // message is null or blank. isNetworkError recognizes the first of these texts but
                // not the timeout text.
                val detail = exception.message ?: ""
                when {
                    detail.contains(
                        "Unable to resolve host"
                    ) || detail.contains(
                        "No address associated"
                    ) || detail.contains(
                        "UnknownHost"
                    ) -> "Pas d’Internet"

                    detail.contains(
                        "timeout",
                        ignoreCase = true
                    ) -> "Réseau trop lent"

                    else -> detail.take(
                        90
                    ).ifBlank {
                        "Échec réseau"
                    }
                }
            } finally {
                // Runs on success and on failure alike; connection is still null if building or
                // opening the URL threw.
                connection?.disconnect()
            }
        }

        val syncInstance: NearMessaging = NearMessaging()

        /**
         * Fails at once with URL Near Cloud manquante when the URL is blank. Otherwise the same
         * ApiRequestTask as in fetchGroups, with an extra trailing argument, runs on a new thread,
         * and its result is passed to onResult unchanged.
         */
        @JvmStatic
        fun publishProfile(store: NearStore, onResult: CardBuilder) {
            val base = store.getApiUrl().trim().trimEnd('/')
            if (base.isEmpty()) {
                onResult(
                    ActionResult(
                            false,
                        "URL Near Cloud manquante"
                    )
                )
                return
            }
            val task = ApiRequestTask(store, base, { onResult(it) }, 2)
            thread(block = task)
        }

        /**
         * The checks run in order, URL first and then connectivity, and each failure calls
         * onResult on the caller's thread before returning. Only a call that passes both moves the
         * work to a new thread with MessagePullTask, so callers receive results on either thread.
         */
        @JvmStatic
        fun syncMessages(
            ctx: Context, store: NearStore, fullSync: Boolean, onResult: (ActionResult) -> Unit
        ) {
            val base = store.getApiUrl().trim().trimEnd('/')
            if (base.isEmpty()) {
                onResult(
                    ActionResult(
                            false,
                            "URL Near Cloud manquante"
                    )
                )
                return
            }
            if (!isOnline(
                    ctx
                )
            ) {
                onResult(
                    ActionResult(
                            false,
                            "Hors ligne"
                    )
                )
                return
            }
            val task = MessagePullTask(store, base, onResult, fullSync, ctx)
            thread(block = task)
        }

        val messageInstance: NearMessaging = NearMessaging()

        val contactInstance: NearMessaging = NearMessaging()

        val groupInstance: NearMessaging = NearMessaging()

        val sessionInstance: NearMessaging = NearMessaging()

        val uiInstance: NearMessaging = NearMessaging()

        val networkInstance: NearMessaging = NearMessaging()

        val callbackInstance: NearMessaging = NearMessaging()

        /**
         * The peer key is chosen in this order: a group: id as it is, then the key NearStore
         * resolves, then a UUID found in peerId, then peerId itself if NameResolver accepts it. A
         * blank URL and an unresolvable peer both report Pair invalide. Connectivity is checked
         * only after that.
         */
        @JvmStatic
        fun fetchPeerProfile(
            ctx: Context, store: NearStore, peerId: String, onResult: (ActionResult) -> Unit
        ) {
            val base = store.getApiUrl().trim().trimEnd('/')
            val key = if (peerId.startsWith(
                    "group:"
                )
            ) {
                peerId
            } else {
                store.resolvePeer(peerId) ?: NameResolver.extractUuid(
                    peerId
                ) ?: if (NameResolver.isValidId(
                        peerId
                    )
                ) {
                    peerId
                } else {
                    null
                }
            }
            if (base.isEmpty() || key.isNullOrBlank()) {
                onResult(
                    ActionResult(
                            false,
                            "Pair invalide"
                    )
                )
                return
            }
            if (!isOnline(
                    ctx
                )
            ) {
                onResult(
                    ActionResult(
                            false, "Hors ligne"
                    )
                )
                return
            }
            val task =
                ChatNetworkTask(store, base, key, onResult, 3)
            thread(block = task)
        }

        @JvmStatic
        @JvmOverloads
        fun sendGroupMessage(
            store: NearStore, groupId: String, text: String, replyTo: NearMessage? = null, quote: String? = null
        ) {
            val me = store.loadProfile()
            // The quoted reply text is cut to 240 characters. The reply's author name is its
            // sender name, else the own display name when the replied message was outgoing, else
            // its peerId. Any non-null quote, even an empty one, marks the message as forwarded
            // and is kept as forwardedFromName.
            store.saveMessage(
                NearMessage(
                    id = UUID.randomUUID().toString(),
                    peerId = "group:$groupId",
                    text = text,
                    fromMe = true,
                    status = "online",
                    needsUpload = true,
                    kind = "text",
                    groupId = groupId,
                    senderId = me.userId,
                    senderName = me.displayName,
                    replyToId = replyTo?.id,
                    replyToText = replyTo?.text?.take(
                        240
                    ),
                    replyToName = replyTo?.senderName ?: if (replyTo?.fromMe == true) me.displayName else replyTo?.peerId,
                    forwarded = quote != null,
                    forwardedFromName = quote
                )
            )
        }

        /**
         * Resolves the target as fetchPeerProfile does but never rejects it: with no stored, UUID
         * or group match, the raw peerId is used. For a group key, the id after the prefix is
         * passed too, so group:team yields the gid team; direct messages get a null gid. A blank
         * URL fails at once; otherwise SendMediaTask runs on a new thread.
         */
        @JvmStatic
        fun sendMediaMessage(
            ctx: Context,
            store: NearStore,
            peerId: String,
            mediaId: String?,
            mime: String?,
            name: String?,
            kind: String,
            replyToId: String?,
            replyTo: NearMessage?,
            replyPeerId: String?,
            onResult: (ActionResult) -> Unit
        ) {
            val base = store.getApiUrl().trim().trimEnd('/')
            if (base.isEmpty()) {
                onResult(
                    ActionResult(false, "URL Near Cloud manquante")
                )
                return
            }
            val peer = if (peerId.startsWith(
                    "group:"
                )
            ) peerId else store.resolvePeer(
                peerId
            ) ?: NameResolver.extractUuid(
                peerId
            ) ?: peerId
            val gid = if (peer.startsWith(
                    "group:"
                )
            ) peer.removePrefix("group:") else null
            val task = SendMediaTask(
                mediaId,
                onResult,
                ctx,
                base,
                mime,
                name,
                kind,
                peer,
                replyToId,
                gid,
                store,
                replyTo,
                replyPeerId
            )
            // Here the task is invoked from a lambda instead of being passed as the thread block;
            // the effect is the same.
            thread { task() }
        }

        /**
         * Same as sendMediaMessage, with replyPeerId fixed to null.
         */
        @JvmStatic
        fun sendMediaWithoutExtras(
            ctx: Context,
            store: NearStore,
            peerId: String,
            mediaId: String?,
            mime: String?,
            name: String?,
            kind: String,
            replyToId: String?,
            replyTo: NearMessage?,
            onResult: (ActionResult) -> Unit
        ) {
            sendMediaMessage(
                ctx,
                store,
                peerId,
                mediaId,
                mime,
                name,
                kind,
                replyToId,
                replyTo,
                null,
                onResult
            )
        }

        /**
         * A full-width note with a translucent background; the leading two hex digits are alpha in
         * Color.parseColor's #AARRGGBB form. Errors get one tint and warnings another, with the
         * same dark text. Padding and margins are raw pixels, not dp.
         */
        @JvmStatic
        fun createInfoBanner(activity: MainActivity, message: String, isError: Boolean): TextView =
            TextView(
                activity
            ).apply {
                text = message
                textSize = 12f
                setTextColor(
                    Color.parseColor(
                        "#1C2820"
                    )
                )
                setBackgroundColor(
                    if (isError) {
                        Color.parseColor(
                            "#33B91C1C"
                        )
                    } else {
                        Color.parseColor(
                            "#33B45309"
                        )
                    }
                )
                setPadding(
                    12, 10, 12, 10
                )
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = 10
                }
            }

        /**
         * A full-width button that runs block through CallbackClickListener when tapped. A primary
         * button gets 10 px of space above it and the others 4 px, which sets it apart from the
         * content before it.
         */
        @JvmStatic
        fun createActionButton(activity: MainActivity, label: String, isPrimary: Boolean, block: () -> Any?): Button =
            Button(
                activity
            ).apply {
                text = label
                setOnClickListener(
                    CallbackClickListener(
                        block,
                        0
                    )
                )
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = if (isPrimary) 10 else 4
                }
            }

        /**
         * Rebuilds the whole card from InboxManager.state on each call. It removes every child,
         * then adds the title, the status, at most one banner, the unread count, up to 12 mails
         * and the action buttons. It must run on the main thread because it touches views. It
         * reads the state once, so later changes show only on the next call.
         */
        @JvmStatic
        fun renderInbox(card: LinearLayout, activity: MainActivity) {
            card.removeAllViews()
            val inbox = InboxManager.state
            // Flag 16 forces the top padding to 0, so the 0 passed here gives the same result
            // either way.
            card.addView(
                createTextView(
                    activity, "Afro.Email", 20f, "#1C2820", 0, 6, 16
                )
            )
            // A signed-in state without a known account still shows Session détectée rather than
            // an empty line.
            val status = if (inbox.signedIn) {
                inbox.account ?: "Session détectée"
            } else {
                "Non connecté"
            }
            // Flags 48 sets both bits, giving top padding 0 and bottom padding 8 in place of the
            // two zeros passed.
            card.addView(
                createTextView(
                    activity, status, 13f, "#5A6A5F", 0, 0, 48
                )
            )
            // Only the first matching branch adds a banner. A session error is drawn as an error.
            // Offline and any other error kind are drawn as warnings, with a default text when the
            // message is null. The cache notice appears only when there is no error at all.
            when {
                inbox.errorKind == "session" -> {
                    card.addView(
                        createInfoBanner(
                            activity,
                            inbox.errorMessage ?: "Session expirée.",
                            true
                        )
                    )
                }

                inbox.errorKind == "offline" -> {
                    card.addView(
                        createInfoBanner(
                            activity,
                            inbox.errorMessage ?: "Hors ligne — cache local.",
                            false
                        )
                    )
                }

                inbox.errorKind != null -> {
                    card.addView(
                        createInfoBanner(
                            activity,
                            inbox.errorMessage ?: "Messagerie indisponible.",
                            false
                        )
                    )
                }

                inbox.showingCache -> {
                    card.addView(
                        createInfoBanner(
                            activity,
                            "Affichage du cache local.",
                            false
                        )
                    )
                }
            }
            // Flags 32 keeps the passed top padding of 4 but forces the bottom padding to 8,
            // ignoring the 0.
            card.addView(
                createTextView(
                    activity, "${inbox.unreadCount} non lus", 14f, "#1C2820", 4, 0, 32
                )
            )
            // The mail list and its two actions appear only when signed in; otherwise a single
            // sign-in button takes their place.
            if (inbox.signedIn) {
                card.addView(
                    TextView(
                        activity
                    ).apply {
                        text = "BOÎTE DE RÉCEPTION"
                        textSize = 11f
                        setTextColor(
                            Color.parseColor(
                                "#5A6A5F"
                            )
                        )
                        setPadding(0, 16, 0, 6)
                    }
                )
                if (inbox.mails.isEmpty()) {
                    card.addView(
                        createTextView(
                            activity, "Aucun message pour le moment.", 13f, "#5A6A5F", 0, 0, 48
                        )
                    )
                } else {
                    // Only the first 12 mails of the state are drawn.
                    inbox.mails.take(
                        12
                    ).forEach { mail ->
                        card.addView(
                            TextView(
                                activity
                            ).apply {
                                val clean = mail.from.replace(
                                    Pattern.compile(
                                        "<[^>]+>"
                                    ).toRegex(), ""
                                ).trim().ifBlank {
                                    mail.from.substringAfter(
                                        "@"
                                    )
                                }
                                text = buildString {
                                    // Unread mails get a leading dot here and a tinted background
                                    // below. A paperclip marks attachments, and the subject goes
                                    // on the second line.
                                    if (!mail.read) append(
                                        "● "
                                    )
                                    append(
                                        clean
                                    )
                                    if (mail.hasAttachments) append(
                                        " 📎"
                                    )
                                    append(
                                        "\n${mail.subject}"
                                    )
                                }
                                textSize = 14f
                                setTextColor(
                                    Color.parseColor(
                                        "#1C2820"
                                    )
                                )
                                setPadding(
                                    12, 14, 12, 14
                                )
                                setBackgroundColor(
                                    if (!mail.read) Color.parseColor(
                                        "#1A0F766E"
                                    ) else Color.parseColor(
                                        "#0A1C2820"
                                    )
                                )
                                // Tapping a row hands this mail and the activity to
                                // MultiClickListener.
                                setOnClickListener(
                                    MultiClickListener(
                                        activity,
                                        mail,
                                        0
                                    )
                                )
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    bottomMargin = 8
                                }
                            }
                        )
                    }
                }
                card.addView(
                    createActionButton(
                        activity, "Ouvrir la messagerie", true, MainMenuAction(
                            activity,
                            0
                        )
                    )
                )
                card.addView(
                    createActionButton(
                        activity, "Écrire", false, MainMenuAction(
                            activity,
                            1
                        )
                    )
                )
            } else {
                card.addView(
                    createActionButton(
                        activity, "Se connecter", true, MainMenuAction(
                            activity,
                            2
                        )
                    )
                )
            }
            // The refresh button is added last in both states and is given the card itself along
            // with the activity.
            card.addView(
                createActionButton(
                    activity, "Actualiser", false, InboxRefreshTask(
                        activity,
                        card,
                        2
                    )
                )
            )
        }

        // Bit 16 of flags selects the default top padding (0), bit 32 the default bottom padding (8)
        @JvmStatic
        fun createTextView(
            activity: MainActivity,
            label: String,
            textSize: Float,
            textColor: String,
            paddingTop: Int,
            paddingBottom: Int,
            flags: Int
        ): TextView =
            TextView(
                activity
            ).apply {
                text = label
                this.textSize = textSize
                setTextColor(
                    Color.parseColor(
                        textColor
                    )
                )
                // Left and right padding are always 0. For example, flags 48 gives (48 and 16) =
                // 16 and (48 and 32) = 32, so top 0 and bottom 8; flags 0 keeps both passed
                // values.
                setPadding(
                    0,
                    if ((flags and 16) != 0) 0 else paddingTop,
                    0,
                    if ((flags and 32) != 0) 8 else paddingBottom
                )
            }

        /**
         * Adds envelope to the pending_relay list unless an entry with the same id is already
         * there, and keeps only the 200 most recent, dropping the oldest first. Envelopes without
         * an id compare as the empty string, so a second envelope without an id counts as a
         * duplicate of the first and is not stored. Nothing is written when the envelope is a
         * duplicate.
         */
        @JvmStatic
        fun queuePendingRelay(ctx: Context, envelope: JSONObject) {
            val prefs = ctx.getSharedPreferences(
                "baobab_near_relay",
                Context.MODE_PRIVATE
            )
            // Stored JSON that cannot be read is replaced by an empty list, which the next write
            // then saves.
            val pending = runCatching {
                JSONArray(
                    prefs.getString(
                        "pending_relay",
                        "[]"
                    )
                )
            }.let {
                if (it.exceptionOrNull() != null
                ) {
                    JSONArray()
                } else {
                    it.getOrThrow()
                }
            }
            val envelopeId = envelope.optString(
                "id"
            )
            var duplicate = false
            for (i in 0 until pending.length()) {
                // Entries that are not objects give null here and never equal the id.
                if (pending.optJSONObject(
                        i
                    )?.optString(
                        "id"
                    ) == envelopeId
                ) {
                    duplicate = true
                    break
                }
            }
            if (!duplicate) {
                pending.put(
                    envelope
                )
                // With 200 queued, adding one gives 201, and one pass of the loop removes index 0.
                while (pending.length() > 200) {
                    pending.remove(
                        0
                    )
                }
                prefs.edit().putString(
                    "pending_relay",
                    pending.toString()
                ).apply()
            }
        }

        /**
         * Builds a new relay envelope with type relay, version 1, ttl 4 and hop 0. It expires
         * 172800 s, that is 48 hours, after now, counted in Unix seconds, the unit isRelayExpired
         * compares. A null from, to, payload or lastHop leaves that key out, since put removes a
         * key on null. Passed through nextRelayHop four times, ttl reaches 0 and hop 4.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun buildRelayEnvelope(
            messageId: String, fromId: String?, toId: String?, payload: JSONObject?, myUserId: String?
        ): JSONObject =
            JSONObject().put(
                "t",
                "relay"
            )
                .put(
                "v",
                1
            )
                .put(
                "id",
                messageId
            )
                .put(
                "from",
                fromId
            )
                .put(
                "to",
                toId
            )
                .put(
                "ttl",
                4
            )
                .put(
                "hop",
                0
            )
                .put(
                "exp",
                System.currentTimeMillis() / 1000 + 172800
            )
                .put(
                "lastHop",
                myUserId
            )
                .put(
                "payload",
                payload
            )

        @JvmStatic
        fun extractDisplayName(raw: String?): String {
            if (raw.isNullOrBlank()) {
                return ""
            }
            val match = Regex("<([^>]+)>").find(raw)
            return match?.groupValues?.getOrNull(
                1
            )?.trim() ?: raw.trim()
        }

        /**
         * Accepts either a bare JSON array or an object holding a messages array; an object
         * without that array gives an empty array. Text that is neither, including an empty
         * string, throws JSONException to the caller.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseMessageArray(json: String): JSONArray {
            val trimmed = json.trim()
            return if (trimmed.startsWith(
                    "["
                )
            ) {
                JSONArray(
                    trimmed
                )
            } else {
                JSONObject(
                    trimmed
                ).optJSONArray(
                    "messages"
                ) ?: JSONArray()
            }
        }

        /**
         * Plain text is preferred, and HTML is converted to text only when plain text is missing;
         * with neither, the result is empty. Each body line gets a quote prefix. For example, a
         * mail from Ada whose body is Hi and Bye on two lines gives two blank lines, a dash rule,
         * Ada a écrit :, then > Hi and > Bye. A missing sender leaves that line starting with a
         * space.
         */
        @JvmStatic
        fun buildQuotedReply(preview: MailPreview): String {
            val body = preview.textBody ?: preview.htmlBody?.let {
                Html.fromHtml(
                    it,
                    Html.FROM_HTML_MODE_COMPACT
                ).toString()
            } ?: return ""
            val author = preview.from ?: ""
            return "\n\n——\n$author a écrit :\n${body.lines().joinToString(
                "\n"
            ) { "> $it" }}"
        }

        /**
         * Streams file to serverUrl/v1/media on the calling thread and returns the id the server
         * reports. Any failure gives null, so callers cannot tell a network error from a
         * rejection. The timeouts are longer than postMessage's: 30 s to connect and 60 s to read.
         */
        @JvmStatic
        fun uploadMedia(
            serverUrl: String, file: File, mime: String?, name: String?, kind: String?
        ): String? {
            var connection: HttpURLConnection? = null
            return try {
                connection = URL("$serverUrl/v1/media").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = 30_000
                connection.readTimeout = 60_000
                // The MIME type, file name and kind travel in headers; the body carries only the
                // raw file bytes.
                connection.setRequestProperty(
                    "X-Near-Mime",
                    mime
                )
                connection.setRequestProperty(
                    "X-Near-FileName",
                    name
                )
                connection.setRequestProperty(
                    "X-Near-Kind",
                    kind
                )
                connection.setRequestProperty(
                    "Content-Type",
                    "application/octet-stream"
                )
                // Fixed-length mode declares the size up front and streams the file without
                // buffering it in memory. The bytes copied below must match that size, which holds
                // as long as the file does not change during the upload.
                connection.setFixedLengthStreamingMode(
                    file.length().toInt().coerceAtLeast(0)
                )
                file.inputStream().use { input ->
                    connection.outputStream
                        .use { out ->
                            input.copyTo(
                                    out, 8192
                            )
                        }
                }
                val code = connection.responseCode
                // Reading responseCode waits for the reply; any status outside 200 to 299 gives
                // null.
                if (code !in 200..299) {
                    null
                } else {
                    // The reply must be a JSON object with a non-blank id; a missing or blank id
                    // gives null. Text that is not JSON throws and is caught below, also giving
                    // null.
                    JSONObject(
                        connection.inputStream.bufferedReader().use { it.readText() }
                    ).optString(
                        "id"
                    ).takeIf { it.isNotBlank() }
                }
            } catch (_: Exception) {
                null
            } finally {
                connection?.disconnect()
            }
        }

        /**
         * Returns the path from saveMediaFile, or null on a non-2xx status or any exception. The whole
         * body is read into memory before saving.
         */
        @JvmStatic
        fun downloadMedia(
            serverUrl: String, store: NearStore, mediaId: String, mime: String?, name: String?
        ): String? {
            var connection: HttpURLConnection? = null
            return try {
                connection = URL("$serverUrl/v1/media/$mediaId").openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 15_000
                connection.readTimeout = 60_000
                if (connection.responseCode !in 200..299) {
                    null
                } else {
                    val bytes = connection.inputStream.use { it.readBytes() }
                    // The file extension comes from the MIME family first, whatever the subtype:
                    // image/png still gives jpg, video gives mp4 and audio gives m4a. Only without
                    // such a MIME type does the name's last extension count, so archive.tar.gz
                    // gives gz; otherwise the extension is bin.
                    store.saveMediaFile(
                        bytes, mediaId, when {
                            mime?.startsWith(
                                    "image/"
                            ) == true -> "jpg"

                            mime?.startsWith(
                                    "video/"
                            ) == true -> "mp4"

                            mime?.startsWith(
                                    "audio/"
                            ) == true -> "m4a"

                            name?.contains(
                                    '.'
                            ) == true -> name.substringAfterLast(
                                    '.', name
                            )

                            else -> "bin"
                        }
                    )
                }
            } catch (_: Exception) {
                null
            } finally {
                connection?.disconnect()
            }
        }

        /**
         * Saves one outgoing text message and returns it, or returns null without saving anything
         * when no conversation key can be found. Keys are tried in this order: group: ids as they
         * are, the NearStore mapping, a UUID inside peerId, peerId when NameResolver accepts it,
         * and last a pending: key kept unchanged.
         */
        @JvmStatic
        @JvmOverloads
        fun createOutgoingMessage(
            store: NearStore, peerId: String, text: String, replyTo: NearMessage? = null, quote: String? = null
        ): NearMessage? {
            val targetKey = if (peerId.startsWith(
                    "group:"
                )
            ) {
                peerId
            } else {
                store.resolvePeer(
                    peerId
                ) ?: NameResolver.extractUuid(
                    peerId
                ) ?: if (NameResolver.isValidId(
                        peerId
                    )
                ) {
                    peerId
                } else {
                    peerId.takeIf {
                        it.startsWith(
                            "pending:"
                        )
                    }
                }
            } ?: return null
            // The peer was known under another key: move the conversation to the resolved one
            if (!peerId.startsWith(
                    "group:"
                ) && targetKey != peerId && !targetKey.startsWith(
                    "pending:"
                )
            ) {
                // The moved friend takes the name stored under the old key, else the one under the
                // new key, else Ami plus the first six characters, so the key 1234567890 gives Ami
                // 123456. The name is read before removeFriend deletes the old entry.
                val peerName = store.loadFriends().find { it.id == peerId }?.name ?: store.loadFriends().find { it.id == targetKey }?.name ?: "Ami ${
                    targetKey.take(
                        6
                    )
                }"
                // The conversation is merged first, and then the old friend entry is replaced by
                // one under the resolved key, so the messages and the friend end up under the same
                // key.
                store.mergePeer(
                    peerId, targetKey
                )
                store.removeFriend(
                    peerId
                )
                store.saveFriend(
                    NearFriend(
                        targetKey,
                        peerName
                    )
                )
            }
            val identity = store.loadProfile()
            // Only keys that are not pending: and that NameResolver recognizes are marked for
            // upload. Other messages stay local with needsUpload false.
            val uploadable = !targetKey.startsWith(
                "pending:"
            ) && (NameResolver.extractUuid(
                targetKey
            ) != null || NameResolver.isValidId(
                targetKey
            ))
            // Reply and forward fields follow the same rules as in sendGroupMessage: the reply
            // text is cut to 240 characters, and any non-null quote marks the message as
            // forwarded.
            val message = NearMessage(
                id = UUID.randomUUID().toString(),
                peerId = targetKey,
                text = text,
                fromMe = true,
                status = "online",
                needsUpload = uploadable,
                kind = "text",
                senderId = identity.userId,
                senderName = identity.displayName,
                replyToId = replyTo?.id,
                replyToText = replyTo?.text?.take(
                    240
                ),
                replyToName = replyTo?.senderName ?: if (replyTo?.fromMe == true) {
                    identity.displayName
                } else {
                    replyTo?.peerId
                },
                forwarded = quote != null,
                forwardedFromName = quote
            )
            // The message is saved before it is returned.
            store.saveMessage(
                message
            )
            return message
        }

        /**
         * A blank URL reports URL manquante, with a null second value, on the caller's thread;
         * otherwise ApiTask runs on a new thread for userId.
         */
        @JvmStatic
        fun fetchProfile(
            store: NearStore, userId: String, onResult: (ActionResult, Any?) -> Unit
        ) {
            val base = store.getApiUrl().trim().trimEnd(
                '/'
            )
            if (base.isEmpty()) {
                onResult(
                    ActionResult(
                        false, "URL manquante"
                    ), null
                )
                return
            }
            val task = ApiTask(
                base, userId, onResult
            )
            thread(
                block = task
            )
        }

        /**
         * A blank URL reports an empty list on the caller's thread, as fetchGroups and
         * fetchStatuses do, rather than an ActionResult. Otherwise refs go to ChatNetworkTask on a
         * new thread.
         */
        @JvmStatic
        fun sendReadReceipts(
            store: NearStore,
            refs: ArrayList<String>,
            onResult: CardBuilder
        ) {
            val base = store.getApiUrl().trim().trimEnd(
                '/'
            )
            if (base.isEmpty()) {
                onResult(
                    emptyList<Any?>()
                )
                return
            }
            val task = ChatNetworkTask(
                store, base, refs, onResult, 0
            )
            thread(
                block = task
            )
        }

        /**
         * Unlike syncMessages and fetchPeerProfile, this makes no connectivity check before the
         * task starts; only a blank URL fails at once.
         */
        @JvmStatic
        fun loadConversations(
            ctx: Context, store: NearStore, onResult: (ActionResult) -> Unit
        ) {
            val base = store.getApiUrl().trim().trimEnd('/')
            if (base.isEmpty()) {
                onResult(
                    ActionResult(
                        false, "Configurez l’URL Near Cloud"
                    )
                )
                return
            }
            val task = ChatNetworkTask(
                store, base, ctx, onResult, 2
            )
            thread(
                block = task
            )
        }

        /**
         * Only ImageOnly and ImageAndVideo are handled; any other subtype throws NoWhenBranchMatchedException.
         */
        @JvmStatic
        fun mimeTypeFor(input: PickVisualMedia.VisualMediaType): String? =
            when (input) {
                is PickVisualMedia.ImageOnly -> "image/*"
                is PickVisualMedia.ImageAndVideo -> null
                else -> throw NoWhenBranchMatchedException()
            }

        /**
         * With a collapsed cursor, widens the requested range to whole EmojiSpans that touch it,
         * deletes them in one edit and returns true. It returns false and changes nothing for null
         * arguments, negative lengths, a selection, an invalid surrogate range or a range with no
         * emoji span.
         */
        @JvmStatic
        fun deleteEmojiAround(
            inputConnection: InputConnection?, text: Editable?, beforeLength: Int, afterLength: Int, inCodePoints: Boolean
        ): Boolean {
            if (text == null || inputConnection == null || beforeLength < 0 || afterLength < 0) {
                return false
            }
            var startIndex = Selection.getSelectionStart(
                text
            )
            var endIndex = Selection.getSelectionEnd(
                text
            )
            // Selection offsets of -1 mean there is no cursor, and a non-empty selection is left
            // alone.
            if (startIndex == -1 || endIndex == -1 || startIndex != endIndex) {
                return false
            }
            if (inCodePoints) {
                // Walk back by code points; an unpaired surrogate makes the range invalid
                var charsToSkipBefore = max(
                    beforeLength, 0
                )
                // Moves back beforeLength code points from the cursor. In the text a😀 with the
                // cursor at 3, the emoji fills chars 1 and 2. One code point back reads the low
                // surrogate at 2, then the high one at 1, and stops at 1, so the pair is never
                // split.
                var scanIndex = startIndex
                val length = text.length
                if (scanIndex < 0 || length < scanIndex || charsToSkipBefore < 0) {
                    scanIndex = -1
                } else {
                    var sawLowSurrogate = false
                    while (charsToSkipBefore != 0) {
                        scanIndex--
                        if (scanIndex < 0) {
                            // Running past the start clamps to 0, unless the walk stopped between
                            // a low surrogate and its high half.
                            scanIndex = if (sawLowSurrogate) -1 else 0
                            break
                        }
                        val current = text[scanIndex]
                        if (sawLowSurrogate) {
                            if (!Character.isHighSurrogate(
                                    current
                                )) {
                                scanIndex = -1
                                break
                            }
                            charsToSkipBefore--
                            sawLowSurrogate = false
                        } else if (!Character.isSurrogate(
                                current
                            )) {
                            charsToSkipBefore--
                        } else if (Character.isHighSurrogate(
                                current
                            )) {
                            // A high surrogate met while walking back has no low half after it, so
                            // the range is invalid.
                            scanIndex = -1
                            break
                        } else {
                            sawLowSurrogate = true
                        }
                    }
                }
                // Walk forward by code points the same way
                var charsToSkipAfter = max(
                    afterLength, 0
                )
                // The forward walk mirrors the backward one. A high surrogate must be followed by
                // a low one, a lone low surrogate is invalid, and running past the end clamps to
                // the length unless the walk stopped inside a pair.
                var endScan = endIndex
                val totalLength = text.length
                if (endScan < 0 || totalLength < endScan || charsToSkipAfter < 0) {
                    endScan = -1
                } else {
                    var sawHighSurrogate = false
                    while (charsToSkipAfter != 0) {
                        if (endScan >= totalLength) {
                            endScan = if (sawHighSurrogate) -1 else totalLength
                            break
                        }
                        val current = text[endScan]
                        if (sawHighSurrogate) {
                            if (!Character.isLowSurrogate(
                                    current
                                )) {
                                endScan = -1
                                break
                            }
                            charsToSkipAfter--
                            endScan++
                            sawHighSurrogate = false
                        } else if (!Character.isSurrogate(
                                current
                            )) {
                            charsToSkipAfter--
                            endScan++
                        } else if (Character.isLowSurrogate(
                                current
                            )) {
                            endScan = -1
                            break
                        } else {
                            endScan++
                            sawHighSurrogate = true
                        }
                    }
                }
                if (scanIndex == -1 || endScan == -1) {
                    return false
                }
                startIndex = scanIndex
                endIndex = endScan
            } else {
                // When counting in chars instead, the range is clamped to the text: cursor 5 with
                // 10 before and 2 after in a 6-char text gives 0 to 6.
                startIndex = max(
                    startIndex - beforeLength, 0
                )
                endIndex = min(
                    endIndex + afterLength, text.length
                )
            }
            // getSpans returns every EmojiSpan that overlaps the range, even partly.
            val spans = text.getSpans(
                startIndex, endIndex, EmojiSpan::class.java
            )
            if (spans == null || spans.isEmpty()) {
                return false
            }
            // The delete range grows to cover each span fully. With an emoji span over 1 to 3, the
            // cursor at 3 and one char before, the range 2 to 3 becomes 1 to 3, so both halves of
            // the emoji are removed together.
            var deleteStart = startIndex
            var deleteEnd = endIndex
            for (span in spans) {
                val spanStart = text.getSpanStart(
                    span
                )
                val spanEnd = text.getSpanEnd(
                    span
                )
                deleteStart = min(
                    spanStart, deleteStart
                )
                deleteEnd = max(
                    spanEnd, deleteEnd
                )
            }
            // The range is clamped to the text bounds again before deleting.
            val finalStart = max(
                deleteStart, 0
            )
            val finalEnd = min(
                deleteEnd, text.length
            )
            // The batch makes the deletion a single update for the input method. The text is
            // edited directly, not through inputConnection.
            inputConnection.beginBatchEdit()
            text.delete(
                finalStart, finalEnd
            )
            inputConnection.endBatchEdit()
            return true
        }

        /**
         * True only when the system reports an active network with the internet capability; a
         * missing service, network or capabilities object gives false. Reading the active network
         * needs the ACCESS_NETWORK_STATE permission. The capability does not prove the server is
         * reachable, so calls after a true result can still fail.
         */
        @JvmStatic
        fun isOnline(ctx: Context): Boolean {
            val manager =
                ctx.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as? ConnectivityManager ?: return false
            val network = manager.activeNetwork ?: return false
            val capabilities = manager.getNetworkCapabilities(
                network
            ) ?: return false
            return capabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_INTERNET
            )
        }

        // Returns 0 when nothing changed, 1 for a new message, 2 when an existing message was updated
        @JvmStatic
        fun storeIncomingMessage(
            store: NearStore,
            myUserId: String,
            serverUrl: String,
            raw: JSONObject,
            fallbackPeerId: String?,
            skipMediaDownload: Boolean
        ): Int {
            // All three ids are normalized the same way, to a UUID found in the text or else the
            // lowercased text, so sender, recipient and own id can be compared directly.
            val fromId = NameResolver.extractUuid(
                raw.optString(
                    "fromId"
                )
            ) ?: raw.optString(
                "fromId"
            ).lowercase()
            val toId = NameResolver.extractUuid(
                raw.optString(
                    "toId"
                )
            ) ?: raw.optString(
                "toId"
            ).lowercase()
            val myId = NameResolver.extractUuid(
                myUserId
            ) ?: myUserId.lowercase()
            val text = raw.optString(
                "text"
            )
            // A message without an id gets a new random id, so it can never match a stored message
            // and is always saved as new.
            val messageId = raw.optString(
                "id",
                UUID.randomUUID().toString()
            )
            val mediaId = raw.optString(
                "mediaId"
            ).takeIf { it.isNotBlank() }
            val groupId = raw.optString(
                "groupId"
            ).takeIf { it.isNotBlank() }
            // A message is rejected with 0 when the sender is missing, or when it has neither text
            // nor media.
            if (fromId.isBlank()) {
                return 0
            }
            if (text.isBlank() && mediaId == null) {
                return 0
            }
            // A direct message from this user to this user is dropped; in a group, the same ids
            // are allowed.
            if (groupId == null && fromId == myId && toId == myId) {
                return 0
            }
            // The conversation key is group:<groupId> for group messages, the recipient for a
            // message sent by this user, and the sender otherwise. So a message from u1 to me goes
            // under u1, and one from me to u2 goes under u2. If that key is blank, fallbackPeerId
            // is used, and with none the message is dropped.
            var conversationKey = if (groupId != null) {
                "group:$groupId"
            } else if (fromId == myId) {
                toId
            } else {
                fromId
            }
            if (conversationKey.isBlank()) {
                conversationKey = fallbackPeerId ?: ""
            }
            if (conversationKey.isBlank()) {
                return 0
            }
            // The key is mapped through NearStore, so messages land in the conversation already
            // stored for that peer; the duplicate check looks only inside that conversation.
            val storeKey = store.resolvePeerId(conversationKey)
            val existing = store.messagesFor(storeKey).find { it.id == messageId }
            val mime = raw.optString(
                "mime"
            ).takeIf { it.isNotBlank() }
            val fileName = raw.optString(
                "fileName"
            ).takeIf { it.isNotBlank() }
            val readBy = raw.optJSONArray(
                "readBy"
            )?.toString()
            val reactions = raw.optJSONArray(
                "reactions"
            )?.toString()
            // For a known message, only the local media file, readBy and reactions are refreshed.
            // Text, sender and the other fields are not overwritten.
            if (existing != null) {
                val existingPath = existing.localPath
                // Media is fetched again when downloads are allowed and there is either no local
                // path or no file at that path.
                val needsDownload = !skipMediaDownload && mediaId != null &&
                    (existingPath.isNullOrBlank() || !File(existingPath).isFile)
                var changed = false
                if (needsDownload) {
                    // A failed download changes nothing, and it is tried again on the next call
                    // with the same message.
                    val localPath = downloadMedia(serverUrl, store, mediaId!!, mime, fileName)
                    if (localPath != null) {
                        store.updateMediaLocalPath(storeKey, messageId, localPath)
                        changed = true
                    }
                }
                // readBy and reactions are compared as JSON text, so the same values in another
                // order or spacing count as a change.
                if (readBy != null && readBy != existing.readBy) {
                    store.updateMessageState(storeKey, messageId, readBy = readBy)
                    changed = true
                }
                if (reactions != null && reactions != existing.reactions) {
                    store.updateMessageState(storeKey, messageId, reactions = reactions)
                    changed = true
                }
                return if (changed) 2 else 0
            }
            // An explicit kind wins; otherwise media messages get file and the others text.
            val kind = raw.optString(
                "kind",
                if (mediaId != null) "file" else "text"
            )
            // The download runs on this thread, and the message is saved only after it returns. A
            // failed download leaves localPath null, and the message is still saved.
            val localPath = if (!skipMediaDownload && mediaId != null) {
                downloadMedia(serverUrl, store, mediaId, mime, fileName)
            } else {
                null
            }
            // Media without text gets a label as its body; for example, kind image gives 📷 Photo.
            val body = text.ifBlank {
                attachmentLabel(kind, fileName)
            }
            val fromMe = fromId == myId
            val createdAt = raw.optLong(
                "createdAt",
                System.currentTimeMillis()
            )
            // A missing size reads as -1 and becomes null; a size of 0 is kept.
            val size = raw.optLong(
                "size",
                -1L
            ).takeIf { it >= 0L }
            val reactionsJson = raw.optJSONArray(
                "reactions"
            )?.toString() ?: "[]"
            val readByJson = raw.optJSONArray(
                "readBy"
            )?.toString() ?: "[]"
            // fromId is never blank at this point, so senderId always holds it.
            val senderId = fromId.takeIf { it.isNotBlank() }
            val senderName = raw.optString(
                "fromName"
            ).takeIf { it.isNotBlank() }
            val replyToId = raw.optString(
                "replyToId"
            ).takeIf { it.isNotBlank() }
            val replyToText = raw.optString(
                "replyToText"
            ).takeIf { it.isNotBlank() }
            val replyToName = raw.optString(
                "replyToName"
            ).takeIf { it.isNotBlank() }
            val forwarded = raw.optBoolean(
                "forwarded"
            )
            val forwardedFromName = raw.optString(
                "forwardedFromName"
            ).takeIf { it.isNotBlank() }
            // Saved as synced, with needsUpload left at its default of false.
            store.saveMessage(
                NearMessage(
                    id = messageId,
                    peerId = storeKey,
                    text = body,
                    fromMe = fromMe,
                    status = "online",
                    createdAt = createdAt,
                    synced = true,
                    kind = kind,
                    mediaId = mediaId,
                    mime = mime,
                    fileName = fileName,
                    size = size,
                    localPath = localPath,
                    groupId = groupId,
                    reactions = reactionsJson,
                    readBy = readByJson,
                    senderId = senderId,
                    senderName = senderName,
                    replyToId = replyToId,
                    replyToText = replyToText,
                    replyToName = replyToName,
                    forwarded = forwarded,
                    forwardedFromName = forwardedFromName
                )
            )
            // Add the sender of a direct message as a friend when still unknown
            val peer = if (fromId != myId) fromId else toId
            // Only direct messages add a friend. The friend is the other party, whether sender or
            // recipient, unless already known under either the resolved key or the raw key.
            if (groupId == null && peer.isNotBlank() && peer != myId) {
                val peerKey = store.resolvePeerId(peer)
                if (!store.isFriend(peerKey) && !store.isFriend(peer)) {
                    val fromName = raw.optString(
                        "fromName"
                    )
                    // The sender's name is used only when someone else sent the message. For an
                    // own message, the other party is named Ami plus the first 8 characters of the
                    // key, for example Ami 1234abcd.
                    val name = if (fromName.isNotBlank() && fromId != myId) fromName else null
                    store.saveFriend(
                        NearFriend(
                            peerKey,
                            name ?: "Ami ".plus(peerKey.take(8))
                        )
                    )
                }
            }
            // Returned even when the media download failed, since the message itself was saved.
            return 1
        }

        /**
         * exp is read in Unix seconds, and a missing, zero or negative value never expires. With
         * exp 1000, the envelope is still valid at 1000 s and expired at 1001 s.
         */
        @JvmStatic
        fun isRelayExpired(envelope: JSONObject): Boolean {
            val expiresAt = envelope.optLong(
                "exp", 0
            )
            return if (expiresAt <= 0) {
                false
            } else {
                System.currentTimeMillis() / 1000 > expiresAt
            }
        }

        /**
         * A case-insensitive text match. It covers system host-resolution and connection errors,
         * and the French texts that postMessage and the connectivity checks produce, with both
         * apostrophe forms. Null counts as empty and gives false; Réseau trop lent and Échec
         * réseau do not match.
         */
        @JvmStatic
        fun isNetworkError(detail: String?): Boolean {
            val value = detail ?: ""
            return value.contains(
                "Unable to resolve host", true
            ) || value.contains(
                "No address associated", true
            ) || value.contains(
                "Pas d’Internet", true
            ) || value.contains(
                "Pas d'Internet", true
            ) || value.contains(
                "UnknownHost", true
            ) || value.contains(
                "network is unreachable", true
            ) || value.contains(
                "failed to connect", true
            ) || value.contains(
                "Hors ligne", true
            )
        }

        /** The queued relay envelopes (pending_relay) not yet expired, to hand on to a new link. */
        @JvmStatic
        fun pendingRelays(ctx: Context): List<JSONObject> {
            // Stored JSON that cannot be read gives an empty list.
            val queued = runCatching { JSONArray(ctx.getSharedPreferences("baobab_near_relay", Context.MODE_PRIVATE).getString("pending_relay", "[]")) }
                .getOrDefault(JSONArray())
            // Entries that are not objects are skipped and expired ones are filtered out, but
            // nothing is removed from the stored list; queuePendingRelay keeps that list at 200
            // entries or fewer.
            return (0 until queued.length()).mapNotNull { queued.optJSONObject(it) }.filter { !isRelayExpired(it) }
        }

        /**
         * Contacts' statuses (their stories, GET /v1/stories): ChatNetworkTask kind 0 on a new thread
         * reports the list (the caller's CardBuilder kind 3 takes a List); a blank cloud URL reports
         * an empty list at once.
         */
        @JvmStatic
        fun fetchStatuses(store: NearStore, ids: List<String>, onResult: (Any?) -> Unit) {
            val base = store.getApiUrl().trim().trimEnd('/')
            if (base.isEmpty()) {
                onResult(emptyList<Any?>())
                return
            }
            val task = ChatNetworkTask(store, base, ids, onResult, 0)
            thread(block = task)
        }

        // NearMessage and NearFriend are Java classes: Kotlin cannot call their
        // constructors with named or default arguments. These take the names used above and the
        // defaults of the Java mask constructors.
        private fun NearMessage(
            id: String,
            peerId: String,
            text: String,
            fromMe: Boolean,
            status: String,
            createdAt: Long = System.currentTimeMillis(),
            synced: Boolean = false,
            needsUpload: Boolean = false,
            kind: String = "text",
            mediaId: String? = null,
            mime: String? = null,
            fileName: String? = null,
            size: Long? = null,
            localPath: String? = null,
            groupId: String? = null,
            reactions: String = "[]",
            readBy: String = "[]",
            senderId: String? = null,
            senderName: String? = null,
            replyToId: String? = null,
            replyToText: String? = null,
            replyToName: String? = null,
            forwarded: Boolean = false,
            forwardedFromName: String? = null
        ): NearMessage = app.ui.NearMessage(
            id, peerId, text, fromMe, status, createdAt, synced, needsUpload, kind, mediaId, mime,
            fileName, size, localPath, groupId, reactions, readBy, senderId, senderName, replyToId,
            replyToText, replyToName, forwarded, forwardedFromName
        )

        /**
         * Only id and name come from the caller; every other constructor argument is fixed, one of
         * them being the current System.currentTimeMillis() value.
         */
        private fun NearFriend(id: String, name: String): NearFriend =
            app.ui.NearFriend(id, name, null, "", System.currentTimeMillis(), null, null)

        // The member names used above, on the classes that define them under other names.
        private fun NearStore.updateMessageState(
            peerId: String, messageId: String, readBy: String? = null, reactions: String? = null
        ) = updateMessageState(peerId, messageId, readBy, reactions)

        private val NearFriend.id: String get() = userId

        private val NearFriend.name: String get() = displayName

        private val NearMessage.senderName: String? get() = fromName

        private val NearMessage.fromMe: Boolean get() = outgoing

        private val NearMessage.localPath: String? get() = mediaLocalPath

        private val NearMessage.readBy: String get() = readByJson

        private val NearMessage.reactions: String get() = reactionsJson

        private val AccountState.account: String? get() = emailHint

        private val AccountState.errorKind: String? get() = syncError

        private val AccountState.errorMessage: String? get() = syncMessage

        private val AccountState.showingCache: Boolean get() = fromCache

        /**
         * A null messages list reads as empty. The cast is unchecked, so an entry that is not a
         * MailItem fails only when it is used as one.
         */
        @Suppress("UNCHECKED_CAST")
        private val AccountState.mails: List<MailItem> get() = (messages ?: emptyList<MailItem>()) as List<MailItem>

        /**
         * A null sender becomes an empty string, which the regex and substring steps in
         * renderInbox accept.
         */
        private val MailItem.from: String get() = sender ?: ""

        private val MailItem.read: Boolean get() = isRead

        private val MailPreview.textBody: String? get() = bodyText

        private val MailPreview.htmlBody: String? get() = bodyHtml
    }

    /**
     * Returns the signatures of the named package; a package that is not installed throws
     * NameNotFoundException rather than returning null.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(pm: PackageManager, packageName: String): Array<Signature>? =
        pm.getPackageInfo(
            packageName,
            PackageManager.GET_SIGNATURES
        ).signatures

    /**
     * Returns the array as given, null included; no filter is added or removed.
     */
    fun applyInputFilters(filters: Array<InputFilter?>?): Array<InputFilter?>? {
        return filters
    }

    /**
     * Creates the ViewModel through its no-argument constructor by reflection, so every model
     * class built here must declare one. The three reflection failures are wrapped in
     * RuntimeException with the class named in the message. An exception thrown by the constructor
     * itself is not caught here.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            return modelClass.getDeclaredConstructor().newInstance()
        } catch (exception: NoSuchMethodException) {
            throw RuntimeException(
                "Cannot create an instance of $modelClass", exception
            )
        } catch (exception: InstantiationException) {
            throw RuntimeException(
                "Cannot create an instance of $modelClass", exception
            )
        } catch (exception: IllegalAccessException) {
            throw RuntimeException(
                "Cannot create an instance of $modelClass", exception
            )
        }
    }

    /**
     * result must be a TaskCompletionSource; anything else throws ClassCastException.
     */
    override fun accept(client: Any, result: Any) {
        (result as TaskCompletionSource<Any?>).setResult(null)
    }
}
