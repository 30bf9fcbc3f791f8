/*
 * Keeps the local state of a peer-to-peer messenger on the device. Profile fields, friends,
 * endpoint aliases, read marks, gallery paths and favourites are held in one private
 * SharedPreferences file as JSON strings or a string set. Each conversation's messages are a JSON
 * array in a msg-*.json file under the near directory. Incoming ids go through resolvePeer, which
 * tries endpoint aliases, friends' last endpoints, prefix matches and canonical forms, so that one
 * peer seen under several spellings ends up under one key. Writers reload the stored state, change
 * it and write it back whole. mergePeer, reconcileAliases and registerEndpointAlias fold files
 * kept under temporary or older keys into the canonical one.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no cached data: every read goes back to preferences or to disk, so a change made through
 * one call is seen by the next load.
 */
public final class NearStore {

    static {
        // Runs once when the class is loaded, and the created object is not kept.
        new NearStoreCompanion(null);
    }

    public final Context context;
    /**
     * Receives the raw bytes written by saveMediaFile, each named mediaId plus '.' plus extension.
     */
    public final File mediaCacheDir;
    /**
     * Parent of the message files and of the subdirectories below. Listing it is how allPeerIds
     * and totalUnreadCount find conversations that have no friend entry.
     */
    public final File nearDir;
    public final File photosDir;
    /**
     * Holds the userId, device token, profile fields, friends list, endpoint aliases, lastReadAt
     * map, gallery, favourites and API url, all under fixed keys.
     */
    public final SharedPreferences prefs;
    /** Copies of media picked for sending. */
    public final File outboxDir;

    /**
     * Builds the directory tree at once. mkdirs returns false without throwing when a directory
     * already exists, so building a second instance over the same Context is harmless. The peers
     * directory is created here, but no field keeps it.
     */
    public NearStore(Context ctx) {
        this.context = ctx;
        // MODE_PRIVATE limits the file to this app's uid.
        this.prefs = ctx.getSharedPreferences("baobab_near", Context.MODE_PRIVATE);
        File nearDir = new File(ctx.getFilesDir(), "near");
        nearDir.mkdirs();
        this.nearDir = nearDir;
        File photosDir = new File(nearDir, "photos");
        photosDir.mkdirs();
        this.photosDir = photosDir;
        File peersDir = new File(nearDir, "peers");
        peersDir.mkdirs();
        File mediaCacheDir = new File(nearDir, "media-cache");
        mediaCacheDir.mkdirs();
        this.mediaCacheDir = mediaCacheDir;
        File outboxDir = new File(nearDir, "outbox");
        outboxDir.mkdirs();
        this.outboxDir = outboxDir;
    }

    /**
     * Returns true when two ids name the same peer. A null or blank id on either side never
     * matches. Otherwise each side is reduced to its canonical form, or to its trimmed lower-case
     * text when it has none, and the two are compared. As a last step, each raw id is
     * prefix-matched against the other side's reduced form.
     */
    public static boolean isSamePeer(String a, String b) {
        if (a == null || StringsKt.isBlank(a) || b == null || StringsKt.isBlank(b)) {
            return false;
        }
        String idA = PeerIds.canonical(a);
        if (idA == null) {
            idA = StringsKt.trim(a).toString().toLowerCase(Locale.ROOT);
        }
        String idB = PeerIds.canonical(b);
        if (idB == null) {
            idB = StringsKt.trim(b).toString().toLowerCase(Locale.ROOT);
        }
        if (Intrinsics.areEqual(idA, idB)) {
            return true;
        }
        // The prefix match runs both ways because match gets the raw text of one side and the
        // reduced form of the other. Either direction returning that one candidate counts as a
        // match.
        return Intrinsics.areEqual(PeerIds.match(a, CollectionsKt.listOf(idB)), idB) || Intrinsics.areEqual(PeerIds.match(b, CollectionsKt.listOf(idA)), idA);
    }

    // The copy masks mark the fields that keep their current value.
    public static void updateReactions(NearStore store, String peerId, String messageId, String readByJson, String reactionsJson, int mask) {
        // A set bit 4 in mask discards the given readByJson, and a set bit 8 discards the given
        // reactionsJson. A null argument has the same effect, so the stored text stays. Example:
        // mask 4 with both strings given rewrites only the reactions.
        String newReactions = null;
        String newReadBy = (mask & 4) != 0 ? null : readByJson;
        if ((mask & 8) == 0) {
            newReactions = reactionsJson;
        }
        // peerKeys can name several files for one peer, left behind by spellings merged over time.
        // The message is updated in every file that holds it, not only the first one.
        for (String key : store.peerKeys(peerId)) {
            List<NearMessage> messages = store.loadMessages(key);
            boolean found = false;
            // The first pass only checks that the id is present, so files without the message are
            // never rewritten.
            for (NearMessage message : messages) {
                if (Intrinsics.areEqual(message.id, messageId)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                ArrayList<NearMessage> updated = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(messages, 10));
                for (NearMessage message : messages) {
                    if (Intrinsics.areEqual(message.id, messageId)) {
                        String readBy = newReadBy == null ? message.readByJson : newReadBy;
                        message = NearMessage.copy(message, null, null, true, false, null, null, newReactions == null ? message.reactionsJson : newReactions, readBy, 16678719);
                    }
                    updated.add(message);
                }
                // Saving under the file's own key also writes it to the canonical name and deletes
                // the other spellings' files, as saveMessages does for any key.
                store.saveMessages(key, updated);
            }
        }
    }

    /**
     * id, peerId and text are required: a missing one throws JSONException, which loadMessages
     * catches, so reading stops at that element. Optional strings come back as null when absent or
     * blank, and a negative size reads as null. channel defaults to "near", kind to "text", and
     * both JSON lists to "[]". A mediaLocalPath whose file no longer exists is dropped, so the
     * result depends on what is on disk at load time.
     */
    public static NearMessage messageFromJson(JSONObject obj) throws JSONException {
        String id = obj.getString("id");
        String peerId = obj.getString("peerId");
        String text = obj.getString("text");
        boolean outgoing = obj.optBoolean("outgoing");
        String channel = obj.optString("channel", "near");
        long createdAt = obj.optLong("createdAt", 0L);
        boolean delivered = obj.optBoolean("delivered");
        boolean pendingOnline = obj.optBoolean("pendingOnline");
        String kind = obj.optString("kind", "text");
        String rawMediaId = obj.optString("mediaId");
        String mediaId = StringsKt.isBlank(rawMediaId) ? null : rawMediaId;
        String rawMime = obj.optString("mime");
        String mime = StringsKt.isBlank(rawMime) ? null : rawMime;
        String rawFileName = obj.optString("fileName");
        String fileName = StringsKt.isBlank(rawFileName) ? null : rawFileName;
        Long size = Long.valueOf(obj.optLong("size", -1L));
        if (size.longValue() < 0) {
            size = null;
        }
        String mediaLocalPath = obj.optString("mediaLocalPath");
        if (StringsKt.isBlank(mediaLocalPath) || !new File(mediaLocalPath).isFile()) {
            mediaLocalPath = null;
        }
        String rawGroupId = obj.optString("groupId");
        String groupId = StringsKt.isBlank(rawGroupId) ? null : rawGroupId;
        String reactionsJson = obj.optString("reactionsJson", "[]");
        String readByJson = obj.optString("readByJson", "[]");
        String rawFromId = obj.optString("fromId");
        String fromId = StringsKt.isBlank(rawFromId) ? null : rawFromId;
        String rawFromName = obj.optString("fromName");
        String fromName = StringsKt.isBlank(rawFromName) ? null : rawFromName;
        String rawReplyToId = obj.optString("replyToId");
        String replyToId = StringsKt.isBlank(rawReplyToId) ? null : rawReplyToId;
        String rawReplyToText = obj.optString("replyToText");
        String replyToText = StringsKt.isBlank(rawReplyToText) ? null : rawReplyToText;
        String rawReplyToName = obj.optString("replyToName");
        String replyToName = StringsKt.isBlank(rawReplyToName) ? null : rawReplyToName;
        boolean forwarded = obj.optBoolean("forwarded");
        String rawForwardedFromName = obj.optString("forwardedFromName");
        return new NearMessage(id, peerId, text, outgoing, channel, createdAt, delivered, pendingOnline, kind, mediaId, mime, fileName, size, mediaLocalPath, groupId, reactionsJson, readByJson, fromId, fromName, replyToId, replyToText, replyToName, forwarded, StringsKt.isBlank(rawForwardedFromName) ? null : rawForwardedFromName);
    }

    /**
     * Turns a file name back into a key. Example: msg-group_abc.json gives group:abc, while
     * msg-ble_1234.json gives ble_1234, because only the group prefix gets its colon back. Keys
     * longer than 64 characters were cut when the file was named, so the result can be a prefix of
     * the original key.
     */
    public static String peerFromFileName(String name) {
        String raw = StringsKt.removeSuffix(StringsKt.removePrefix(name, "msg-"), ".json");
        return StringsKt.startsWith(raw, "group_", false) ? "group:".concat(StringsKt.removePrefix(raw, "group_")) : raw;
    }

    /**
     * Writes every field of every message. Null strings become empty strings and a null size
     * becomes -1, which messageFromJson maps back to null. The array goes to a .tmp sibling first
     * and then replaces the file, so a failure while writing leaves the previous file whole.
     * Afterwards, older files for the same peer are removed, and any exception is rethrown
     * unchecked.
     */
    public final void saveMessages(String peerKey, List<NearMessage> messages) {
        try {
            // Always the canonical name, whatever spelling peerKey has, so every save moves the
            // conversation onto that name.
            File file = messageFile(peerKey, true);
            File tmpFile = new File(file.getParentFile(), file.getName() + ".tmp");
            JSONArray jsonArray = new JSONArray();
            for (NearMessage message : messages) {
                JSONObject json = new JSONObject().put("id", message.id).put("peerId", message.peerId).put("text", message.text).put("outgoing", message.outgoing).put("channel", message.channel).put("createdAt", message.createdAt).put("delivered", message.delivered).put("pendingOnline", message.pendingOnline).put("kind", message.kind);
                String mediaId = message.mediaId;
                if (mediaId == null) {
                    mediaId = "";
                }
                JSONObject withMediaId = json.put("mediaId", mediaId);
                String mime = message.mime;
                if (mime == null) {
                    mime = "";
                }
                JSONObject withMime = withMediaId.put("mime", mime);
                String fileName = message.fileName;
                if (fileName == null) {
                    fileName = "";
                }
                JSONObject withFileName = withMime.put("fileName", fileName);
                Long size = message.size;
                JSONObject withSize = withFileName.put("size", size != null ? size.longValue() : -1L);
                String mediaLocalPath = message.mediaLocalPath;
                if (mediaLocalPath == null) {
                    mediaLocalPath = "";
                }
                JSONObject withLocalPath = withSize.put("mediaLocalPath", mediaLocalPath);
                String groupId = message.groupId;
                if (groupId == null) {
                    groupId = "";
                }
                JSONObject withGroup = withLocalPath.put("groupId", groupId).put("reactionsJson", message.reactionsJson).put("readByJson", message.readByJson);
                String fromId = message.fromId;
                if (fromId == null) {
                    fromId = "";
                }
                JSONObject withFromId = withGroup.put("fromId", fromId);
                String fromName = message.fromName;
                if (fromName == null) {
                    fromName = "";
                }
                JSONObject withFromName = withFromId.put("fromName", fromName);
                String replyToId = message.replyToId;
                if (replyToId == null) {
                    replyToId = "";
                }
                JSONObject withReplyId = withFromName.put("replyToId", replyToId);
                String replyToText = message.replyToText;
                if (replyToText == null) {
                    replyToText = "";
                }
                JSONObject withReplyText = withReplyId.put("replyToText", replyToText);
                String replyToName = message.replyToName;
                if (replyToName == null) {
                    replyToName = "";
                }
                JSONObject withReplyName = withReplyText.put("replyToName", replyToName).put("forwarded", message.forwarded);
                String forwardedFromName = message.forwardedFromName;
                withReplyName.put("forwardedFromName", forwardedFromName != null ? forwardedFromName : "");
                jsonArray.put(withReplyName);
            }
            String content = jsonArray.toString();
            FilesKt.writeText(tmpFile, content, Charsets.UTF_8);
            // File.renameTo does not promise to replace an existing target on every platform, so
            // the old file is removed first. Between the two calls, only the .tmp copy holds the
            // data.
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
            // Repeats the choice messageFile made, so the cleanup below works out the same names
            // that were just used.
            String canonical = peerKey;
            if (!StringsKt.startsWith(peerKey, "group:", false)) {
                String resolved = PeerIds.canonical(peerKey);
                if (resolved != null) {
                    canonical = resolved;
                }
            }
            // Remove legacy files that were written under other spellings of the same peer.
            for (String peer : (List<String>) CollectionsKt.distinct(CollectionsKt.listOf(new String[]{peerKey, canonical}))) {
                // Each spelling has two possible older names: one with colons replaced by
                // underscores and one with the raw text, both cut to 64 characters like
                // messageFile. Example: for peerKey ble:ab12, msg-ble_ab12.json and
                // msg-ble:ab12.json are deleted unless one of them is the file just written.
                File escapedFile = new File(this.nearDir, "msg-" + StringsKt.take(StringsKt.replace(peer, ":", "_", false), 64) + ".json");
                File rawFile = new File(this.nearDir, "msg-" + StringsKt.take(peer, 64) + ".json");
                if (!Intrinsics.areEqual(escapedFile, file) && escapedFile.isFile()) {
                    escapedFile.delete();
                }
                if (!Intrinsics.areEqual(rawFile, file) && rawFile.isFile()) {
                    rawFile.delete();
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Creates and stores a random userId on the first call, so the id stays the same after that.
     * Gallery paths whose files are gone are left out of the result but stay in preferences until
     * saveGallery writes again. A parse error keeps the paths read before it. A blank displayName
     * becomes a fixed word followed by the first four characters of the userId. A missing
     * createdAt falls back to the current time without being stored.
     */
    public final NearProfile loadProfile() {
        SharedPreferences sharedPreferences = this.prefs;
        String userId = sharedPreferences.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("userId", userId).apply();
        }
        ArrayList<String> gallery = new ArrayList<>();
        String galleryJson = sharedPreferences.getString("gallery", "[]");
        if (galleryJson == null) {
            galleryJson = "[]";
        }
        try {
            JSONArray jsonArray = new JSONArray(galleryJson);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String path = jsonArray.getString(i);
                if (new File(path).isFile()) {
                    gallery.add(path);
                }
            }
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        String displayName = sharedPreferences.getString("displayName", "");
        if (displayName == null) {
            displayName = "Baobab";
        } else if (StringsKt.isBlank(displayName)) {
            displayName = "Baobab ".concat(StringsKt.take(userId, 4));
        }
        String bio = sharedPreferences.getString("bio", "");
        if (bio == null) {
            bio = "";
        }
        String avatarPath = sharedPreferences.getString("avatarPath", null);
        if (avatarPath == null || !new File(avatarPath).isFile()) {
            avatarPath = null;
        }
        return new NearProfile(userId, displayName, bio, avatarPath, gallery, sharedPreferences.getLong("createdAt", System.currentTimeMillis()));
    }

    /**
     * Finds the file through messageFile with fallbacks, so an older name is still read. With no
     * file, the result is an empty list. A corrupt file or a bad element returns the messages
     * parsed before the error and never throws.
     */
    public final List<NearMessage> loadMessages(String peerId) {
        File file = messageFile(peerId, false);
        if (!file.isFile()) {
            return (List) CollectionsKt.emptyList();
        }
        ArrayList<NearMessage> messages = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(FilesKt.readText(file, Charsets.UTF_8));
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                messages.add(messageFromJson(jsonObject));
            }
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        return messages;
    }

    /**
     * Removes only entries whose userId equals the argument exactly. isFriend and saveFriend
     * compare through isSamePeer instead.
     */
    public final void removeFriend(String userId) {
        ArrayList<NearFriend> friends = loadFriends();
        ArrayList<NearFriend> remaining = new ArrayList<>();
        for (NearFriend friend : friends) {
            if (!Intrinsics.areEqual(friend.userId, userId)) {
                remaining.add(friend);
            }
        }
        saveFriends(remaining);
    }

    /**
     * Tries, in order: the endpoint id itself as an alias key, then "ble:" plus its first 8
     * characters, then "pending:" plus the id, and finally any friend whose lastEndpointId equals
     * it. Each hit is returned in canonical form when it has one. Blank input or no hit gives
     * null. The three key forms are the ones registerEndpointAlias writes.
     */
    public final String resolveEndpoint(String endpointId) {
        if (StringsKt.isBlank(endpointId)) {
            return null;
        }
        LinkedHashMap<String, String> aliases = loadEndpointAliases();
        String direct = aliases.get(endpointId);
        if (direct != null) {
            String canonical = PeerIds.canonical(direct);
            return canonical == null ? direct : canonical;
        }
        // Example: endpoint AB12CD34EF is looked up as ble:AB12CD34.
        String bleAlias = aliases.get("ble:".concat(StringsKt.take(endpointId, 8)));
        if (bleAlias != null) {
            String canonical = PeerIds.canonical(bleAlias);
            return canonical == null ? bleAlias : canonical;
        }
        String pendingAlias = aliases.get("pending:".concat(endpointId));
        if (pendingAlias != null) {
            String canonical = PeerIds.canonical(pendingAlias);
            return canonical == null ? pendingAlias : canonical;
        }
        NearFriend match = null;
        for (NearFriend friend : loadFriends()) {
            if (Intrinsics.areEqual(friend.lastEndpointId, endpointId)) {
                match = friend;
                break;
            }
        }
        if (match == null) {
            return null;
        }
        String canonical = PeerIds.canonical(match.userId);
        return canonical == null ? match.userId : canonical;
    }

    /**
     * Only stored peers that have a canonical form are offered to match, so temporary endpoint or
     * pending keys are never the answer. The result is what match returns, which resolvePeer
     * treats as possibly null.
     */
    public final String resolveFriendAlias(String raw) {
        ArrayList<String> candidates = new ArrayList<>();
        for (String peer : allPeerIds()) {
            if (PeerIds.canonical(peer) != null) {
                candidates.add(peer);
            }
        }
        return PeerIds.match(raw, candidates);
    }

    /**
     * resolvePeer already returns canonical forms on most paths. This extra step covers a
     * resolveFriendAlias hit, which is a stored key rather than its canonical form. Group keys
     * have no canonical form and pass through unchanged.
     */
    public final String resolvePeerId(String raw) {
        String resolved = resolvePeer(raw);
        String canonical = PeerIds.canonical(resolved);
        return canonical == null ? resolved : canonical;
    }

    /**
     * Counts incoming messages created after the stored read mark for this exact key. A key never
     * marked as read uses 0, so all its incoming messages count. messagesFor gathers the messages
     * from every file, but the mark is looked up only under the spelling given.
     */
    public final int unreadCount(String peerId) {
        Long lastRead = loadLastReadAt().get(peerId);
        long lastReadAt = lastRead != null ? lastRead.longValue() : 0L;
        List<NearMessage> messages = messagesFor(peerId);
        int count = 0;
        if (!messages.isEmpty()) {
            for (NearMessage message : messages) {
                // The check throws once the count passes Integer.MAX_VALUE and wraps below zero.
                if (!message.outgoing && message.createdAt > lastReadAt && ++count < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        return count;
    }

    /**
     * Sums unreadCount over every friend id and every key recovered from a file name, with each
     * key counted once. Each unreadCount rereads all message files through messagesFor, so the
     * cost grows with keys times files.
     */
    public final int totalUnreadCount() {
        ArrayList<NearFriend> friends = loadFriends();
        ArrayList<String> friendIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(friends, 10));
        for (NearFriend friend : friends) {
            friendIds.add(friend.userId);
        }
        LinkedHashSet<String> peers = new LinkedHashSet<>(friendIds);
        File[] files = this.nearDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (StringsKt.startsWith(name, "msg-", false)) {
                    if (StringsKt.endsWith(name, ".json", false)) {
                        peers.add(peerFromFileName(name));
                    }
                }
            }
        }
        int total = 0;
        for (String peer : peers) {
            total += unreadCount(peer);
        }
        return total;
    }

    /**
     * Uses the same find-then-rewrite pass as markMessageRead, setting the local media path on the
     * message. A path that names no existing file is written, but messageFromJson reads it back as
     * null.
     */
    public final void updateMediaLocalPath(String peerId, String messageId, String localPath) {
        for (String key : peerKeys(peerId)) {
            List<NearMessage> messages = loadMessages(key);
            boolean found = false;
            for (NearMessage message : messages) {
                if (Intrinsics.areEqual(message.id, messageId)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                ArrayList<NearMessage> updated = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(messages, 10));
                for (NearMessage message : messages) {
                    if (Intrinsics.areEqual(message.id, messageId)) {
                        message = NearMessage.copy(message, null, null, false, false, null, localPath, null, null, 16769023);
                    }
                    updated.add(message);
                }
                saveMessages(key, updated);
            }
        }
    }

    /**
     * Adds or updates a friend, matched through isSamePeer. On a match, the incoming entry
     * replaces the stored one in the same position. It keeps the stored avatar when the new one is
     * null and the stored bio when the new one is blank. The userId becomes the canonical form, or
     * the stored id when there is none. A new friend is put at the front of the list with its id
     * in canonical form when one exists.
     */
    public final void saveFriend(NearFriend friend) {
        ArrayList<NearFriend> friends = loadFriends();
        Iterator<NearFriend> it = friends.iterator();
        int index = 0;
        while (true) {
            // Leaves index at the first matching position, or at -1 when no friend matches.
            if (!it.hasNext()) {
                index = -1;
                break;
            } else if (isSamePeer(it.next().userId, friend.userId)) {
                break;
            } else {
                index++;
            }
        }
        if (index >= 0) {
            NearFriend existing = friends.get(index);
            String userId = PeerIds.canonical(friend.userId);
            if (userId == null) {
                userId = existing.userId;
            }
            String avatarPath = friend.avatarPath;
            if (avatarPath == null) {
                avatarPath = existing.avatarPath;
            }
            NearFriend merged = NearFriend.copy(friend, userId, null, avatarPath, StringsKt.isBlank(friend.bio) ? existing.bio : friend.bio, null, null, 114);
            friends.set(index, merged);
        } else {
            String userId = PeerIds.canonical(friend.userId);
            if (userId == null) {
                userId = friend.userId;
            }
            friends.add(0, NearFriend.copy(friend, userId, null, null, null, null, null, 126));
        }
        saveFriends(friends);
    }

    /**
     * A message whose peer still resolves only to a pending: or ble: key is dropped rather than
     * stored, so nothing is kept until an alias links the endpoint to a user. When a temporary raw
     * key now resolves to a user, its old file is merged in first. A message whose id is already
     * among the peer's messages is ignored, so a repeated delivery changes nothing.
     */
    public final void saveMessage(NearMessage message) {
        String rawPeer = message.peerId;
        String resolvedPeer = resolvePeerId(rawPeer);
        if (StringsKt.startsWith(resolvedPeer, "pending:", false) || StringsKt.startsWith(resolvedPeer, "ble:", false)) {
            return;
        }
        if (!Intrinsics.areEqual(rawPeer, resolvedPeer) && (StringsKt.startsWith(rawPeer, "pending:", false) || StringsKt.startsWith(rawPeer, "ble:", false))) {
            mergePeer(rawPeer, resolvedPeer);
        }
        // The stored copy carries the resolved peer id, so the file's content agrees with its
        // name.
        NearMessage stored = Intrinsics.areEqual(resolvedPeer, rawPeer) ? message : NearMessage.copy(message, resolvedPeer, null, false, false, null, null, null, null, 16777213);
        // messagesFor gathers messages from every file of the peer, and the whole list is written
        // to the canonical file. Messages still kept in other spellings' files are therefore
        // copied in too.
        ArrayList<NearMessage> messages = (ArrayList) CollectionsKt.toMutableList(messagesFor(resolvedPeer));
        if (!messages.isEmpty()) {
            for (NearMessage existing : messages) {
                if (Intrinsics.areEqual(existing.id, stored.id)) {
                    return;
                }
            }
        }
        messages.add(stored);
        saveMessages(resolvedPeer, messages);
    }

    /**
     * Points three alias keys for the endpoint at the user's canonical id: the id, "ble:" plus its
     * first 8 characters, and "pending:" plus the id. It then folds any files stored under those
     * keys into the user's file. Finally it stamps the matching friend with the current time, this
     * endpoint id and, when a non-blank one is given, the display name. Returns the canonical id.
     * When the id is blank or itself temporary, the input is returned unchanged and nothing is
     * stored.
     */
    public final String registerEndpointAlias(String endpointId, String resolvedUserId, String displayName) {
        try {
            String userId = PeerIds.canonical(resolvedUserId);
            if (userId == null) {
                userId = resolvedUserId;
            }
            if (StringsKt.isBlank(userId) || StringsKt.startsWith(userId, "pending:", false) || StringsKt.startsWith(userId, "ble:", false)) {
                return resolvedUserId;
            }
            LinkedHashMap<String, String> aliases = loadEndpointAliases();
            // Existing entries for these keys are overwritten, so an endpoint id seen again moves
            // to the newest user.
            aliases.put(endpointId, userId);
            aliases.put("ble:".concat(StringsKt.take(endpointId, 8)), userId);
            aliases.put("pending:".concat(endpointId), userId);
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : aliases.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            // apply() updates the in-memory preferences at once and writes to disk later, so the
            // loads that follow already see the new aliases.
            this.prefs.edit().putString("endpointAliases", jsonObject.toString()).apply();
            List<String> endpointKeys = CollectionsKt.listOf(new String[]{endpointId, "ble:".concat(StringsKt.take(endpointId, 8)), "pending:".concat(endpointId)});
            ArrayList<String> staleKeys = new ArrayList<>();
            for (String key : endpointKeys) {
                // A key equal to the user id would merge a file into itself, so it is skipped.
                // mergePeer also returns early in that case.
                if (!Intrinsics.areEqual(key, userId)) {
                    staleKeys.add(key);
                }
            }
            // Each merge rewrites the user's file sorted by time even when the temporary key had
            // no file, because mergePeer always saves the combined list.
            for (String key : staleKeys) {
                mergePeer(key, userId);
            }
            ArrayList<NearFriend> friends = loadFriends();
            Iterator<NearFriend> it = friends.iterator();
            int index = 0;
            while (true) {
                if (!it.hasNext()) {
                    index = -1;
                    break;
                }
                if (isSamePeer(it.next().userId, userId)) {
                    break;
                }
                index++;
            }
            if (index >= 0) {
                NearFriend friend = friends.get(index);
                // A null or blank name keeps the friend's stored display name.
                if (displayName == null || StringsKt.isBlank(displayName)) {
                    displayName = friend.displayName;
                }
                friends.set(index, NearFriend.copy(friend, userId, displayName, null, null, System.currentTimeMillis(), endpointId, 28));
                saveFriends(friends);
            }
            return userId;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes the bytes and returns the absolute path. If the combined name resolves outside
     * mediaCacheDir, for example a mediaId of ../x, IllegalArgumentException is thrown before
     * anything is written. A file with the same name is overwritten.
     */
    public final String saveMediaFile(byte[] data, String mediaId, String extension) {
        File file = new File(this.mediaCacheDir, mediaId + '.' + extension);
        if (!isInsideDir(this.mediaCacheDir, file)) {
            throw new IllegalArgumentException("Invalid media file name");
        }
        FilesKt.writeBytes(file, data);
        return file.getAbsolutePath();
    }

    /**
     * Group keys pass through untouched. Otherwise it tries, in order: endpoint aliases and
     * friends' last endpoints for the raw value; the same after stripping "pending:"; a stored
     * "ble:" alias; a prefix match among stored peers that have canonical forms. As a last step it
     * returns the canonical form of the text, or the trimmed text itself. The result is never
     * null.
     */
    public final String resolvePeer(String raw) {
        if (StringsKt.startsWith(raw, "group:", false)) {
            return raw;
        }
        String fromEndpoint = resolveEndpoint(raw);
        if (fromEndpoint != null) {
            return fromEndpoint;
        }
        if (StringsKt.startsWith(raw, "pending:", false)) {
            String fromPending = resolveEndpoint(StringsKt.removePrefix(raw, "pending:"));
            if (fromPending != null) {
                return fromPending;
            }
        }
        if (StringsKt.startsWith(raw, "ble:", false)) {
            String alias = loadEndpointAliases().get(raw);
            if (alias != null) {
                String canonical = PeerIds.canonical(alias);
                return canonical == null ? alias : canonical;
            }
        }
        String friendAlias = resolveFriendAlias(raw);
        if (friendAlias != null) {
            return friendAlias;
        }
        String canonical = PeerIds.canonical(raw);
        return canonical == null ? StringsKt.trim(raw).toString() : canonical;
    }

    /**
     * Both streams are closed on success and on failure. Any error, or no stream for the uri,
     * returns null instead of throwing.
     */
    public final String copyUriToFile(Uri uri, File dest) {
        // When the resolver has no stream for the uri, dest is left untouched and null is
        // returned. An existing dest is truncated before the copy.
        try {
            InputStream input = this.context.getContentResolver().openInputStream(uri);
            if (input != null) {
                try {
                    FileOutputStream output = new FileOutputStream(dest);
                    try {
                        ByteStreamsKt.copyTo(input, output, 8192);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(output, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(output, null);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(input, th);
                    throw th;
                }
                CloseableKt.closeFinally(input, null);
            }
            return input != null ? dest.getAbsolutePath() : null;
        } catch (Throwable th) {
            ResultKt.createFailure(th);
            return null;
        }
    }

    /**
     * On first use, or when the stored value is blank, a token is built from two random UUIDs
     * joined by a dash and stored. From then on the same token is returned.
     */
    public final String getDeviceToken() {
        SharedPreferences sharedPreferences = this.prefs;
        String token = sharedPreferences.getString("deviceToken", null);
        if (token == null || StringsKt.isBlank(token)) {
            String newToken = UUID.randomUUID() + "-" + UUID.randomUUID();
            sharedPreferences.edit().putString("deviceToken", newToken).apply();
            return newToken;
        }
        return token;
    }

    /**
     * Entries with a blank key or value are skipped. Corrupt JSON returns what was read before the
     * error, usually an empty map. The order follows the JSONObject's key iteration, and
     * registerEndpointAlias writes the map back in that order.
     */
    public final LinkedHashMap<String, String> loadEndpointAliases() {
        LinkedHashMap<String, String> aliases = new LinkedHashMap<>();
        String json = this.prefs.getString("endpointAliases", "{}");
        try {
            if (json == null) {
                json = "{}";
            }
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.optString(key);
                if (!StringsKt.isBlank(key)) {
                    if (!StringsKt.isBlank(value)) {
                        aliases.put(key, value);
                    }
                }
            }
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        return aliases;
    }

    /**
     * An entry without userId throws inside the loop, so parsing stops and only the friends before
     * it are returned. displayName defaults to "Ami", and a missing addedAt becomes the current
     * time without being stored. A last-seen value of 0 or less reads as null, and an avatar path
     * whose file is gone reads as null.
     */
    public final ArrayList<NearFriend> loadFriends() {
        String json = this.prefs.getString("friends", "[]");
        ArrayList<NearFriend> friends = new ArrayList<>();
        try {
            if (json == null) {
                json = "[]";
            }
            JSONArray jsonArray = new JSONArray(json);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String userId = jsonObject.getString("userId");
                String displayName = jsonObject.optString("displayName", "Ami");
                String avatarPath = jsonObject.optString("avatarPath");
                if (StringsKt.isBlank(avatarPath) || !new File(avatarPath).isFile()) {
                    avatarPath = null;
                }
                String bio = jsonObject.optString("bio", "");
                long addedAt = jsonObject.optLong("addedAt", System.currentTimeMillis());
                Long lastSeenNearbyAt = Long.valueOf(jsonObject.optLong("lastSeenNearbyAt", 0L));
                if (lastSeenNearbyAt.longValue() <= 0) {
                    lastSeenNearbyAt = null;
                }
                String lastEndpointId = jsonObject.optString("lastEndpointId");
                friends.add(new NearFriend(userId, displayName, avatarPath, bio, addedAt, lastSeenNearbyAt, StringsKt.isBlank(lastEndpointId) ? null : lastEndpointId));
            }
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        return friends;
    }

    /**
     * Works in two passes. First, each friend's id is replaced by its canonical form or, when it
     * has none, by a prefix match against the canonical ids already known. A changed id has its
     * messages merged into the new key. Friends that end up with the same id are collapsed into
     * one entry. Second, with the ids worked out again after those merges, every non-group message
     * key is merged into its canonical or matched id in the same way.
     */
    public final void reconcileAliases() {
        ArrayList<String> canonicalIds = new ArrayList<>();
        for (String peer : allPeerIds()) {
            String canonical = PeerIds.canonical(peer);
            if (canonical != null) {
                canonicalIds.add(canonical);
            }
        }
        Set<String> knownIds = new LinkedHashSet<>(canonicalIds);
        ArrayList<NearFriend> friends = (ArrayList) CollectionsKt.toMutableList(loadFriends());
        ArrayList<NearFriend> updatedFriends = new ArrayList<>();
        for (NearFriend friend : friends) {
            String canonical = PeerIds.canonical(friend.userId);
            if (canonical == null) {
                canonical = PeerIds.match(friend.userId, knownIds);
            }
            if (canonical != null && !Intrinsics.areEqual(canonical, friend.userId)) {
                mergePeer(friend.userId, canonical);
                updatedFriends.add(NearFriend.copy(friend, canonical, null, null, null, null, null, 126));
                // Added so that friends later in this pass can match the new id.
                knownIds.add(canonical);
            } else if (canonical != null) {
                updatedFriends.add(NearFriend.copy(friend, canonical, null, null, null, null, null, 126));
            } else {
                updatedFriends.add(friend);
            }
        }
        // Re-putting an existing key in a LinkedHashMap keeps its first position but stores the
        // new value. So among duplicates, the last friend in list order wins and sits where the
        // first one was.
        LinkedHashMap<String, NearFriend> byUserId = new LinkedHashMap<>();
        for (NearFriend friend : updatedFriends) {
            byUserId.put(friend.userId, friend);
        }
        Collection<NearFriend> uniqueFriends = byUserId.values();
        saveFriends(CollectionsKt.toList(uniqueFriends));
        ArrayList<String> canonicalIdsAfter = new ArrayList<>();
        for (String peer : allPeerIds()) {
            String canonical = PeerIds.canonical(peer);
            if (canonical != null) {
                canonicalIdsAfter.add(canonical);
            }
        }
        Set<String> knownIdsAfter = CollectionsKt.toSet(canonicalIdsAfter);
        // Iterates a fresh allPeerIds result, so files removed by earlier merges in this loop may
        // still be visited. Merging a key with no file only rewrites the target.
        for (String peer : allPeerIds()) {
            if (!StringsKt.startsWith(peer, "group:", false)) {
                String canonical = PeerIds.canonical(peer);
                if (canonical == null) {
                    canonical = PeerIds.match(peer, knownIdsAfter);
                }
                if (canonical != null && !Intrinsics.areEqual(canonical, peer)) {
                    mergePeer(peer, canonical);
                }
            }
        }
    }

    /**
     * Uses isSamePeer, so a friend stored under any spelling it recognises counts. An empty list
     * returns false at once.
     */
    public final boolean isFriend(String userId) {
        ArrayList<NearFriend> friends = loadFriends();
        if (friends.isEmpty()) {
            return false;
        }
        for (NearFriend friend : friends) {
            if (isSamePeer(friend.userId, userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Friends come first, then keys recovered from file names in listFiles order, which is
     * unspecified. A duplicate keeps its first position. listFiles returns null when the directory
     * cannot be read, and then only friends are returned.
     */
    public final LinkedHashSet<String> allPeerIds() {
        LinkedHashSet<String> peers = new LinkedHashSet<>();
        for (NearFriend friend : loadFriends()) {
            peers.add(friend.userId);
        }
        File[] files = this.nearDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (StringsKt.startsWith(name, "msg-", false)) {
                    if (StringsKt.endsWith(name, ".json", false)) {
                        peers.add(peerFromFileName(name));
                    }
                }
            }
        }
        return peers;
    }

    /**
     * Maps a peer key to epoch milliseconds, as written by markPeerRead and mergePeer. A value
     * that is not a number reads as 0, and corrupt JSON returns what was read before the error.
     */
    public final LinkedHashMap<String, Long> loadLastReadAt() {
        LinkedHashMap<String, Long> lastReadAt = new LinkedHashMap<>();
        String json = this.prefs.getString("lastReadAt", "{}");
        try {
            if (json == null) {
                json = "{}";
            }
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                lastReadAt.put(key, Long.valueOf(jsonObject.optLong(key, 0L)));
            }
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        return lastReadAt;
    }

    /**
     * Visits every file peerKeys returns. A file without the id is left alone. Each file that
     * holds it is rewritten with that message replaced by a copy carrying the flag values given
     * here.
     */
    public final void markMessageRead(String peerId, String messageId) {
        for (String key : peerKeys(peerId)) {
            List<NearMessage> messages = loadMessages(key);
            boolean found = false;
            for (NearMessage message : messages) {
                if (Intrinsics.areEqual(message.id, messageId)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                ArrayList<NearMessage> updated = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(messages, 10));
                for (NearMessage message : messages) {
                    if (Intrinsics.areEqual(message.id, messageId)) {
                        message = NearMessage.copy(message, null, null, true, false, null, null, null, null, 16777023);
                    }
                    updated.add(message);
                }
                saveMessages(key, updated);
            }
        }
    }

    /**
     * Uses the same find-then-rewrite pass as markMessageRead. The copy passes "mesh" in the slot
     * where markMessageOnline passes "online".
     */
    public final void markMessageViaMesh(String peerId, String messageId) {
        for (String key : peerKeys(peerId)) {
            List<NearMessage> messages = loadMessages(key);
            boolean found = false;
            for (NearMessage message : messages) {
                if (Intrinsics.areEqual(message.id, messageId)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                ArrayList<NearMessage> updated = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(messages, 10));
                for (NearMessage message : messages) {
                    if (Intrinsics.areEqual(message.id, messageId)) {
                        message = NearMessage.copy(message, null, "mesh", false, false, null, null, null, null, 16777007);
                    }
                    updated.add(message);
                }
                saveMessages(key, updated);
            }
        }
    }

    /**
     * Stores the current time as the read mark under exactly this key. unreadCount looks the mark
     * up under the same key, so it should be called with the spelling that will later be counted.
     * The whole map is written back each time.
     */
    public final void markPeerRead(String peerId) {
        try {
            LinkedHashMap<String, Long> lastReadAt = loadLastReadAt();
            lastReadAt.put(peerId, Long.valueOf(System.currentTimeMillis()));
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Long> entry : lastReadAt.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue().longValue());
            }
            this.prefs.edit().putString("lastReadAt", jsonObject.toString()).apply();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Combines both files' messages, the target's first, and keeps the first copy of each id, so
     * the target's version wins on duplicates. Messages whose peerId is exactly from get to as
     * their peerId. The list is sorted with MessageTimeComparator and saved under to. Equal keys
     * return at once, and any failure is rethrown unchecked.
     */
    public final void mergePeer(String from, String to) {
        try {
            if (Intrinsics.areEqual(from, to)) {
                return;
            }
            List<NearMessage> fromMessages = loadMessages(from);
            ArrayList<NearMessage> combined = (ArrayList) CollectionsKt.plus(loadMessages(to), fromMessages);
            HashSet<String> seenIds = new HashSet<>();
            ArrayList<NearMessage> unique = new ArrayList<>();
            for (NearMessage message : combined) {
                if (seenIds.add(message.id)) {
                    unique.add(message);
                }
            }
            ArrayList<NearMessage> moved = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(unique, 10));
            for (NearMessage message : unique) {
                moved.add(Intrinsics.areEqual(message.peerId, from) ? NearMessage.copy(message, to, null, false, false, null, null, null, null, 16777213) : message);
            }
            // The source file is deleted only after the merged list is saved under "to". A failure
            // in between leaves a duplicate, not a loss. A spelling of "to" whose lookup finds the
            // file just saved keeps it.
            saveMessages(to, CollectionsKt.sortedWith(moved, new MessageTimeComparator()));
            File fromFile = messageFile(from, false);
            if (!Intrinsics.areEqual(fromFile, messageFile(to, true))) {
                fromFile.delete();
            }
            // The read mark moves to the later of the two. Example: from read at 100 and to read
            // at 80 gives to 100, and from's entry is removed. Without an entry for from, the map
            // is not touched.
            LinkedHashMap<String, Long> lastReadAt = loadLastReadAt();
            if (lastReadAt.containsKey(from)) {
                Long toRead = lastReadAt.get(to);
                long toReadAt = toRead != null ? toRead.longValue() : 0L;
                Long fromRead = lastReadAt.get(from);
                lastReadAt.put(to, Long.valueOf(Math.max(toReadAt, fromRead != null ? fromRead.longValue() : 0L)));
                lastReadAt.remove(from);
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, Long> entry : lastReadAt.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue().longValue());
                }
                this.prefs.edit().putString("lastReadAt", jsonObject.toString()).apply();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * For a group key, it reads the files from peerKeys, keeps the first message for each id and
     * sorts by CreatedAtAscComparator. For any other key, every non-group file is scanned, so a
     * peer's messages are found in whichever file they sit. When the resolved key is itself a
     * group, messages match by peerId or by groupId. Otherwise only messages without a groupId are
     * considered. Kept messages carry the resolved key as peerId in the returned copies only, not
     * on disk.
     */
    public final List<NearMessage> messagesFor(String peerId) {
        if (StringsKt.startsWith(peerId, "group:", false)) {
            ArrayList<NearMessage> all = new ArrayList<>();
            for (String key : peerKeys(peerId)) {
                all.addAll(loadMessages(key));
            }
            HashSet<String> seenIds = new HashSet<>();
            ArrayList<NearMessage> unique = new ArrayList<>();
            for (NearMessage message : all) {
                if (seenIds.add(message.id)) {
                    unique.add(message);
                }
            }
            return CollectionsKt.sortedWith(unique, new CreatedAtAscComparator());
        }
        String resolvedPeer = resolvePeer(peerId);
        LinkedHashMap<String, NearMessage> byId = new LinkedHashMap<>();
        for (String key : allPeerIds()) {
            if (!StringsKt.startsWith(key, "group:", false)) {
                for (NearMessage message : loadMessages(key)) {
                    boolean matches = true;
                    if (StringsKt.startsWith(resolvedPeer, "group:", false)) {
                        if (!Intrinsics.areEqual(message.peerId, resolvedPeer) && !Intrinsics.areEqual(message.groupId, StringsKt.removePrefix(resolvedPeer, "group:"))) {
                            matches = false;
                        }
                    } else {
                        String groupId = message.groupId;
                        if (groupId == null || StringsKt.isBlank(groupId)) {
                            String messagePeer = message.peerId;
                            // Direct messages count when addressed to the peer, or received from it.
                            if (StringsKt.startsWith(messagePeer, "group:", false) || !isSamePeer(messagePeer, resolvedPeer) && (message.outgoing || !isSamePeer(message.fromId, resolvedPeer))) {
                                matches = false;
                            }
                        } else {
                            matches = false;
                        }
                    }
                    if (matches) {
                        String id = message.id;
                        // The first file in allPeerIds order to hold an id supplies the returned
                        // version of that message.
                        if (!byId.containsKey(id)) {
                            if (!Intrinsics.areEqual(message.peerId, resolvedPeer)) {
                                message = NearMessage.copy(message, resolvedPeer, null, false, false, null, null, null, null, 16777213);
                            }
                            byId.put(id, message);
                        }
                    }
                }
            }
        }
        Collection<NearMessage> collectionValues = byId.values();
        return CollectionsKt.sortedWith(collectionValues, new CreatedAtAscComparator());
    }

    /**
     * The name is msg- plus the key with colons turned into underscores, cut to 64 characters,
     * plus .json. Group keys keep their own text, and other keys use their canonical form when
     * they have one. Example: group:abc gives msg-group_abc.json. With canonicalOnly false, it
     * falls back to the raw key's underscored or raw name when the canonical file is missing. If
     * none of these exists, it returns the canonical name.
     */
    public final File messageFile(String peerId, boolean canonicalOnly) {
        String canonical = peerId;
        if (!StringsKt.startsWith(peerId, "group:", false)) {
            String resolved = PeerIds.canonical(peerId);
            if (resolved != null) {
                canonical = resolved;
            }
        }
        File file = new File(this.nearDir, "msg-" + StringsKt.take(StringsKt.replace(canonical, ":", "_", false), 64) + ".json");
        if (canonicalOnly) {
            return file;
        }
        File escapedFile = new File(this.nearDir, "msg-" + StringsKt.take(StringsKt.replace(peerId, ":", "_", false), 64) + ".json");
        File rawFile = new File(this.nearDir, "msg-" + StringsKt.take(peerId, 64) + ".json");
        return file.isFile() ? file : escapedFile.isFile() ? escapedFile : rawFile.isFile() ? rawFile : file;
    }

    /**
     * The built-in default is used only while the key is absent. A stored empty string is returned
     * as empty, not replaced.
     */
    public final String getApiUrl() {
        SharedPreferences sharedPreferences = this.prefs;
        if (!sharedPreferences.contains("nearApiUrl")) {
            return "https://updates.example/near-service";
        }
        String url = sharedPreferences.getString("nearApiUrl", "");
        return url == null ? "" : url;
    }

    /**
     * Uses the same find-then-rewrite pass as markMessageRead. The copy passes "online" and sets
     * the flag in the fifth slot.
     */
    public final void markMessageOnline(String peerId, String messageId) {
        for (String key : peerKeys(peerId)) {
            List<NearMessage> messages = loadMessages(key);
            boolean found = false;
            for (NearMessage message : messages) {
                if (Intrinsics.areEqual(message.id, messageId)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                ArrayList<NearMessage> updated = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(messages, 10));
                for (NearMessage message : messages) {
                    if (Intrinsics.areEqual(message.id, messageId)) {
                        message = NearMessage.copy(message, null, "online", false, true, null, null, null, null, 16777071);
                    }
                    updated.add(message);
                }
                saveMessages(key, updated);
            }
        }
    }

    /**
     * A group key maps to itself alone. Otherwise the list starts with the given id and the
     * resolved one. It then adds, in allPeerIds order, every stored non-group key that
     * prefix-matches or canonicalises to the resolved id. The set drops duplicates, and the
     * writers use this list to reach every file that may hold a peer's messages.
     */
    public final List<String> peerKeys(String peerId) {
        if (StringsKt.startsWith(peerId, "group:", false)) {
            return CollectionsKt.listOf(peerId);
        }
        String resolvedPeer = resolvePeer(peerId);
        LinkedHashSet<String> keys = new LinkedHashSet<>(MapsKt.mapCapacity(2));
        for (String key : new String[]{peerId, resolvedPeer}) {
            keys.add(key);
        }
        for (String key : allPeerIds()) {
            if (!StringsKt.startsWith(key, "group:", false)) {
                // A key equal to either starting id is already in the set, so adding it again in
                // the branch below changes nothing.
                if (!Intrinsics.areEqual(key, resolvedPeer) && !Intrinsics.areEqual(key, peerId)) {
                    if (Intrinsics.areEqual(PeerIds.match(key, CollectionsKt.listOf(resolvedPeer)), resolvedPeer)) {
                        keys.add(key);
                    } else if (Intrinsics.areEqual(PeerIds.canonical(key), resolvedPeer)) {
                        keys.add(key);
                    }
                } else {
                    keys.add(key);
                }
            }
        }
        return CollectionsKt.toList(keys);
    }

    /**
     * Replaces the whole stored list. Null strings become empty strings and a null last-seen
     * becomes 0, which loadFriends maps back to null. A JSONException is rethrown unchecked.
     */
    public final void saveFriends(List<NearFriend> friends) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (NearFriend friend : friends) {
                JSONObject json = new JSONObject().put("userId", friend.userId).put("displayName", friend.displayName);
                String avatarPath = friend.avatarPath;
                if (avatarPath == null) {
                    avatarPath = "";
                }
                JSONObject withProfile = json.put("avatarPath", avatarPath).put("bio", friend.bio).put("addedAt", friend.addedAt);
                Long lastSeen = friend.lastSeenNearbyAt;
                JSONObject withLastSeen = withProfile.put("lastSeenNearbyAt", lastSeen != null ? lastSeen.longValue() : 0L);
                String lastEndpointId = friend.lastEndpointId;
                if (lastEndpointId == null) {
                    lastEndpointId = "";
                }
                jsonArray.put(withLastSeen.put("lastEndpointId", lastEndpointId));
            }
            this.prefs.edit().putString("friends", jsonArray.toString()).apply();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Stored as a JSON array of strings in list order. loadProfile later drops paths whose files
     * are gone.
     */
    public final void saveGallery(List<String> paths) {
        JSONArray jsonArray = new JSONArray();
        Iterator<String> it = paths.iterator();
        while (it.hasNext()) {
            jsonArray.put(it.next());
        }
        this.prefs.edit().putString("gallery", jsonArray.toString()).apply();
    }

    /**
     * Compares canonical paths, so '..' segments and symlinks are resolved before the prefix
     * check. The trailing separator stops a sibling such as media-cache2 from passing as inside
     * media-cache. The directory itself fails the test, and any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so no throws clause is needed. The
        // cast is unchecked and erased, so the original exception propagates unchanged and the
        // method never returns.
        throw (T) thrown;
    }

    // ---- Favourites (MainActivity lists favourite peers first) ----

    public final boolean isFavorite(String peerId) {
        // Compares in resolved canonical form, so any spelling of a peer finds the same entry.
        String canonical = resolvePeerId(peerId);
        return prefs.getStringSet("favorites", java.util.Collections.<String>emptySet()).contains(canonical);
    }

    public final void setFavorite(String peerId, boolean favorite) {
        String canonical = resolvePeerId(peerId);
        // The set returned by getStringSet must not be modified, so a copy is edited and stored.
        Set<String> favorites = new LinkedHashSet<>(prefs.getStringSet("favorites", java.util.Collections.<String>emptySet()));
        if (favorite) {
            favorites.add(canonical);
        } else {
            favorites.remove(canonical);
        }
        prefs.edit().putStringSet("favorites", favorites).apply();
    }

    /** A null readByJson or reactionsJson keeps the stored value. */
    public final void updateMessageState(String peerId, String messageId, String readByJson, String reactionsJson) {
        // Mask 0 passes both strings on, and updateReactions then keeps the stored text for any
        // null.
        updateReactions(this, peerId, messageId, readByJson, reactionsJson, 0);
    }

    /** The canonical-id helpers of {@link NameResolver}, under the name this class calls them by. */
    private static final class PeerIds {
        /** Group keys ("group:" + a group's UUID) are no peer ids: they keep their own form. */
        static String canonical(String raw) {
            // Returns null for group keys, so callers keep such keys as they are. Any other input,
            // null included, is handed to NameResolver.extractUuid.
            return raw != null && raw.startsWith("group:") ? null : NameResolver.extractUuid(raw);
        }

        /**
         * Callers treat the result as the chosen candidate, or as null when there is none.
         */
        static String match(String raw, Collection<String> candidates) {
            return NameResolver.matchPrefix(raw, candidates);
        }
    }
}
