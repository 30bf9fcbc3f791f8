/*
 * Holds one chat message as an immutable value with 24 fields. They cover the peer and channel,
 * text or media details, group and sender, reply and forward data, delivery flags, and JSON text
 * for reactions and read markers. The main constructor rejects null for id, peerId, text, channel,
 * kind, reactionsJson and readByJson, and stores every field as given. A second constructor takes
 * a bit mask that swaps chosen arguments for defaults, and the static copy builds a changed
 * message from an existing one under its own mask. equals, hashCode and toString all cover the 24
 * fields in declaration order, so two messages are equal only when every field matches.
 */
package app.ui;


import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NearMessage {
    /**
     * Required. It is compared first by equals and hashed first, with no null guard, by hashCode.
     */
    public final String id;

    public final String peerId;

    public final String text;

    public final boolean outgoing;

    public final String channel;

    /**
     * When defaulted, this is the current wall-clock time in milliseconds from
     * System.currentTimeMillis.
     */
    public final long createdAt;

    public final boolean delivered;

    public final boolean pendingOnline;

    /**
     * Required, and set to "text" when its default bit is set.
     */
    public final String kind;

    public final String mediaId;

    public final String mime;

    public final String fileName;

    /**
     * Boxed, so a message without a known size can hold null; equals compares it by value, not by
     * reference.
     */
    public final Long size;

    public final String mediaLocalPath;

    public final String groupId;

    /**
     * Stored as JSON text rather than parsed data. It is required, and "[]" when defaulted.
     */
    public final String reactionsJson;

    /**
     * Same form and default as reactionsJson.
     */
    public final String readByJson;

    public final String fromId;

    public final String fromName;

    public final String replyToId;

    public final String replyToText;

    public final String replyToName;

    public final boolean forwarded;

    public final String forwardedFromName;

    /**
     * Only the seven required strings are checked, each by checkNotNullParameter, which throws a
     * NullPointerException naming the parameter. The other fields, empty strings included, are
     * stored without any check.
     */
    public NearMessage(String id, String peerId, String text, boolean outgoing, String channel, long createdAt, boolean delivered, boolean pendingOnline, String kind, String mediaId, String mime, String fileName, Long size, String mediaLocalPath, String groupId, String reactionsJson, String readByJson, String fromId, String fromName, String replyToId, String replyToText, String replyToName, boolean forwarded, String forwardedFromName) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(peerId, "peerId");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(kind, "kind");
        Intrinsics.checkNotNullParameter(reactionsJson, "reactionsJson");
        Intrinsics.checkNotNullParameter(readByJson, "readByJson");
        this.id = id;
        this.peerId = peerId;
        this.text = text;
        this.outgoing = outgoing;
        this.channel = channel;
        this.createdAt = createdAt;
        this.delivered = delivered;
        this.pendingOnline = pendingOnline;
        this.kind = kind;
        this.mediaId = mediaId;
        this.mime = mime;
        this.fileName = fileName;
        this.size = size;
        this.mediaLocalPath = mediaLocalPath;
        this.groupId = groupId;
        this.reactionsJson = reactionsJson;
        this.readByJson = readByJson;
        this.fromId = fromId;
        this.fromName = fromName;
        this.replyToId = replyToId;
        this.replyToText = replyToText;
        this.replyToName = replyToName;
        this.forwarded = forwarded;
        this.forwardedFromName = forwardedFromName;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public NearMessage(String id, String peerId, String text, boolean outgoing, String channel, long createdAt, boolean delivered, boolean pendingOnline, String kind, String mediaId, String mime, String fileName, Long size, String mediaLocalPath, String groupId, String reactionsJson, String readByJson, String fromId, String fromName, String replyToId, String replyToText, String replyToName, boolean forwarded, String forwardedFromName, int mask, DefaultConstructorMarker marker) {
        // The low five bits (0x1 to 0x10) have no default, so id, peerId, text, outgoing and
        // channel always come from the arguments. For example, mask 0x120 (0x20 | 0x100) sets
        // createdAt to the current time and kind to "text", and keeps every other argument. The
        // marker argument is never read.
        this(id, peerId, text, outgoing, channel,
                (mask & 0x20) != 0 ? System.currentTimeMillis() : createdAt,
                (mask & 0x40) != 0 ? false : delivered,
                (mask & 0x80) != 0 ? false : pendingOnline,
                (mask & 0x100) != 0 ? "text" : kind,
                (mask & 0x200) != 0 ? null : mediaId,
                (mask & 0x400) != 0 ? null : mime,
                (mask & 0x800) != 0 ? null : fileName,
                (mask & 0x1000) != 0 ? null : size,
                (mask & 0x2000) != 0 ? null : mediaLocalPath,
                (mask & 0x4000) != 0 ? null : groupId,
                (mask & 0x8000) != 0 ? "[]" : reactionsJson,
                (mask & 0x10000) != 0 ? "[]" : readByJson,
                (mask & 0x20000) != 0 ? null : fromId,
                (mask & 0x40000) != 0 ? null : fromName,
                (mask & 0x80000) != 0 ? null : replyToId,
                (mask & 0x100000) != 0 ? null : replyToText,
                (mask & 0x200000) != 0 ? null : replyToName,
                (mask & 0x400000) != 0 ? false : forwarded,
                (mask & 0x800000) != 0 ? null : forwardedFromName);
    }

    // Each set bit in mask keeps the source message's value; fields without an argument fall back to null, 0 or false.
    public static NearMessage copy(NearMessage nearMessage, String peerId, String channel, boolean delivered, boolean pendingOnline, String mediaId, String mediaLocalPath, String reactionsJson, String readByJson, int mask) {
        // Unlike the second constructor, a clear bit here does not mean a default: for id, text
        // and kind it gives null, which the constructor then rejects. Callers must therefore set
        // 0x1, 0x4 and 0x100, and when 0x2, 0x10, 0x8000 or 0x10000 is clear, the matching
        // argument must be non-null. For example, mask 0xFFFFBF keeps every field except
        // delivered, which comes from the argument.
        String newId = (mask & 1) != 0 ? nearMessage.id : null;
        String newPeerId = (mask & 2) != 0 ? nearMessage.peerId : peerId;
        String newText = (mask & 4) != 0 ? nearMessage.text : null;
        boolean newOutgoing = (mask & 8) != 0 ? nearMessage.outgoing : false;
        String newChannel = (mask & 0x10) != 0 ? nearMessage.channel : channel;
        long newCreatedAt = (mask & 0x20) != 0 ? nearMessage.createdAt : 0L;
        boolean newDelivered = (mask & 0x40) != 0 ? nearMessage.delivered : delivered;
        boolean newPendingOnline = (mask & 0x80) != 0 ? nearMessage.pendingOnline : pendingOnline;
        String newKind = (mask & 0x100) != 0 ? nearMessage.kind : null;
        String newMediaId = (mask & 0x200) != 0 ? nearMessage.mediaId : mediaId;
        String newMime = (mask & 0x400) != 0 ? nearMessage.mime : null;
        String newFileName = (mask & 0x800) != 0 ? nearMessage.fileName : null;
        Long newSize = (mask & 0x1000) != 0 ? nearMessage.size : null;
        String newMediaLocalPath = (mask & 0x2000) != 0 ? nearMessage.mediaLocalPath : mediaLocalPath;
        String newGroupId = (mask & 0x4000) != 0 ? nearMessage.groupId : null;
        String newReactionsJson = (mask & 0x8000) != 0 ? nearMessage.reactionsJson : reactionsJson;
        String newReadByJson = (mask & 0x10000) != 0 ? nearMessage.readByJson : readByJson;
        String newFromId = (mask & 0x20000) != 0 ? nearMessage.fromId : null;
        String newFromName = (mask & 0x40000) != 0 ? nearMessage.fromName : null;
        String newReplyToId = (mask & 0x80000) != 0 ? nearMessage.replyToId : null;
        String newReplyToText = (mask & 0x100000) != 0 ? nearMessage.replyToText : null;
        String newReplyToName = (mask & 0x200000) != 0 ? nearMessage.replyToName : null;
        boolean newForwarded = (mask & 0x400000) != 0 ? nearMessage.forwarded : false;
        String newForwardedFromName = (mask & 0x800000) != 0 ? nearMessage.forwardedFromName : null;
        // This throws a NullPointerException on a null source even when the mask reads none of its
        // fields.
        nearMessage.getClass();
        return new NearMessage(newId, newPeerId, newText, newOutgoing, newChannel, newCreatedAt, newDelivered, newPendingOnline, newKind, newMediaId, newMime, newFileName, newSize, newMediaLocalPath, newGroupId, newReactionsJson, newReadByJson, newFromId, newFromName, newReplyToId, newReplyToText, newReplyToName, newForwarded, newForwardedFromName);
    }

    @Override
    public final boolean equals(Object obj) {
        // The checks run in declaration order and return false at the first mismatch. Booleans and
        // createdAt are compared with !=, and the rest with areEqual, which treats two nulls as
        // equal.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NearMessage)) {
            return false;
        }
        NearMessage nearMessage = (NearMessage) obj;
        if (!Intrinsics.areEqual(this.id, nearMessage.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.peerId, nearMessage.peerId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.text, nearMessage.text)) {
            return false;
        }
        if (this.outgoing != nearMessage.outgoing) {
            return false;
        }
        if (!Intrinsics.areEqual(this.channel, nearMessage.channel)) {
            return false;
        }
        if (this.createdAt != nearMessage.createdAt) {
            return false;
        }
        if (this.delivered != nearMessage.delivered) {
            return false;
        }
        if (this.pendingOnline != nearMessage.pendingOnline) {
            return false;
        }
        if (!Intrinsics.areEqual(this.kind, nearMessage.kind)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mediaId, nearMessage.mediaId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mime, nearMessage.mime)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileName, nearMessage.fileName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.size, nearMessage.size)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mediaLocalPath, nearMessage.mediaLocalPath)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.groupId, nearMessage.groupId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reactionsJson, nearMessage.reactionsJson)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.readByJson, nearMessage.readByJson)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fromId, nearMessage.fromId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fromName, nearMessage.fromName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.replyToId, nearMessage.replyToId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.replyToText, nearMessage.replyToText)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.replyToName, nearMessage.replyToName)) {
            return false;
        }
        if (this.forwarded != nearMessage.forwarded) {
            return false;
        }
        if (!Intrinsics.areEqual(this.forwardedFromName, nearMessage.forwardedFromName)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds every field in the same order as equals, as hash = (hash + fieldHash) * 31, with
        // null counting as 0, so equal messages always hash alike. For example, an id hashing to 2
        // gives 62 before peerId is added. Overflow simply wraps as int arithmetic does.
        int hash = this.id.hashCode() * 31;
        hash = (hash + Objects.hashCode(this.peerId)) * 31;
        hash = (hash + Objects.hashCode(this.text)) * 31;
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        hash = (Boolean.hashCode(this.outgoing) + hash) * 31;
        hash = (hash + Objects.hashCode(this.channel)) * 31;
        // Long.hashCode mixes the high and low 32 bits of createdAt.
        hash = (Long.hashCode(this.createdAt) + hash) * 31;
        hash = (Boolean.hashCode(this.delivered) + hash) * 31;
        hash = (Boolean.hashCode(this.pendingOnline) + hash) * 31;
        hash = (hash + Objects.hashCode(this.kind)) * 31;
        hash = (hash + (this.mediaId == null ? 0 : this.mediaId.hashCode())) * 31;
        hash = (hash + (this.mime == null ? 0 : this.mime.hashCode())) * 31;
        hash = (hash + (this.fileName == null ? 0 : this.fileName.hashCode())) * 31;
        hash = (hash + (this.size == null ? 0 : this.size.hashCode())) * 31;
        hash = (hash + (this.mediaLocalPath == null ? 0 : this.mediaLocalPath.hashCode())) * 31;
        hash = (hash + (this.groupId == null ? 0 : this.groupId.hashCode())) * 31;
        hash = (hash + Objects.hashCode(this.reactionsJson)) * 31;
        hash = (hash + Objects.hashCode(this.readByJson)) * 31;
        hash = (hash + (this.fromId == null ? 0 : this.fromId.hashCode())) * 31;
        hash = (hash + (this.fromName == null ? 0 : this.fromName.hashCode())) * 31;
        hash = (hash + (this.replyToId == null ? 0 : this.replyToId.hashCode())) * 31;
        hash = (hash + (this.replyToText == null ? 0 : this.replyToText.hashCode())) * 31;
        hash = (hash + (this.replyToName == null ? 0 : this.replyToName.hashCode())) * 31;
        hash = (Boolean.hashCode(this.forwarded) + hash) * 31;
        // The last field is added without a final multiply by 31.
        return hash + (this.forwardedFromName != null ? this.forwardedFromName.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Every field is printed, including the full text and any nulls as "null", so a logged
        // message carries its whole content.
        return "NearMessage(id=" + this.id + ", peerId=" + this.peerId + ", text=" + this.text + ", outgoing=" + this.outgoing + ", channel=" + this.channel + ", createdAt=" + this.createdAt + ", delivered=" + this.delivered + ", pendingOnline=" + this.pendingOnline + ", kind=" + this.kind + ", mediaId=" + this.mediaId + ", mime=" + this.mime + ", fileName=" + this.fileName + ", size=" + this.size + ", mediaLocalPath=" + this.mediaLocalPath + ", groupId=" + this.groupId + ", reactionsJson=" + this.reactionsJson + ", readByJson=" + this.readByJson + ", fromId=" + this.fromId + ", fromName=" + this.fromName + ", replyToId=" + this.replyToId + ", replyToText=" + this.replyToText + ", replyToName=" + this.replyToName + ", forwarded=" + this.forwarded + ", forwardedFromName=" + this.forwardedFromName + ")";
    }
}
