/*
 * Holds the state of one chat message arriving in chunks: a concurrent map of received parts, the
 * expected chunk total, when the last chunk arrived, a nackCount counter and the sending device's
 * key. Apart from the map and the total, the fields are volatile and mutable, so a write on one
 * thread becomes visible to reads on another. equals, hashCode and toString compare and print
 * every field by value.
 */
package app.ui;

import java.util.concurrent.ConcurrentHashMap;
import kotlin.jvm.internal.Intrinsics;

public final class PendingChatChunk {
    /**
     * Its contents feed equals and hashCode, so the hash changes as parts are added; an instance
     * should not be kept as a key in a hashed collection while it fills.
     */
    public final ConcurrentHashMap parts;
    public final int totalChunks;
    public volatile long lastChunkAt;
    public volatile int nackCount;
    public volatile String deviceKey;

    public PendingChatChunk(int totalChunks, ConcurrentHashMap parts, long lastChunkAt, int nackCount, String deviceKey) {
        Intrinsics.checkNotNullParameter(parts, "parts");
        Intrinsics.checkNotNullParameter(deviceKey, "deviceKey");
        this.totalChunks = totalChunks;
        this.parts = parts;
        this.lastChunkAt = lastChunkAt;
        this.nackCount = nackCount;
        this.deviceKey = deviceKey;
    }

    // Bits of mask select the default value for lastChunkAt, nackCount and deviceKey.
    public PendingChatChunk(int totalChunks, ConcurrentHashMap parts, long lastChunkAt, int nackCount, String deviceKey, int mask, kotlin.jvm.internal.DefaultConstructorMarker defaultsMarker) {
        // Bits 4, 8 and 16 are checked, e.g. mask 28 uses all three defaults and mask 0 keeps
        // every passed value; totalChunks and parts always come from the arguments.
        this(totalChunks, parts, (mask & 4) != 0 ? System.currentTimeMillis() : lastChunkAt, (mask & 8) != 0 ? 0 : nackCount, (mask & 16) != 0 ? "" : deviceKey);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingChatChunk)) {
            return false;
        }
        PendingChatChunk pendingChatChunk = (PendingChatChunk) obj;
        if (this.totalChunks != pendingChatChunk.totalChunks) {
            return false;
        }
        if (!Intrinsics.areEqual(this.parts, pendingChatChunk.parts)) {
            return false;
        }
        if (this.lastChunkAt != pendingChatChunk.lastChunkAt) {
            return false;
        }
        if (this.nackCount != pendingChatChunk.nackCount) {
            return false;
        }
        if (!Intrinsics.areEqual(this.deviceKey, pendingChatChunk.deviceKey)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Fields combine in declaration order with multiplier 31, i.e. (((total*31 + parts)*31 +
        // lastChunkAt)*31 + nackCount)*31 + deviceKey, wrapping on int overflow.
        int hashCode = Integer.hashCode(this.totalChunks) * 31;
        return this.deviceKey.hashCode() + ((Integer.hashCode(this.nackCount) + ((Long.hashCode(this.lastChunkAt) + ((this.parts.hashCode() + hashCode) * 31)) * 31)) * 31);
    }

    public final String toString() {
        // The first field prints under the label "total" rather than its field name.
        StringBuilder sb = new StringBuilder("PendingChatChunk(total=");
        sb.append(this.totalChunks);
        sb.append(", parts=");
        sb.append(this.parts);
        sb.append(", lastChunkAt=");
        sb.append(this.lastChunkAt);
        sb.append(", nackCount=");
        sb.append(this.nackCount);
        sb.append(", deviceKey=");
        sb.append(this.deviceKey);
        sb.append(")");
        return sb.toString();
    }
}
