/*
 * Records a nearby contact whose id, display name and bio are required, while avatar path,
 * last-seen time and last endpoint may be null. The second constructor fills chosen fields with
 * defaults by bit mask, and copy builds a new friend by pulling masked fields from an existing
 * one. Equality and hashing cover all seven fields and handle the null ones without error.
 */
package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class NearFriend {
    public final String userId;
    public final String displayName;
    public final String avatarPath;
    public final String bio;
    public final long addedAt;
    public final Long lastSeenNearbyAt;
    public final String lastEndpointId;

    public NearFriend(String id, String name, String avatar, String bio,
                      long added, Long lastSeen, String endpoint) {
        Intrinsics.checkNotNullParameter(id, "userId");
        Intrinsics.checkNotNullParameter(name, "displayName");
        Intrinsics.checkNotNullParameter(bio, "bio");
        userId = id;
        displayName = name;
        avatarPath = avatar;
        this.bio = bio;
        addedAt = added;
        lastSeenNearbyAt = lastSeen;
        lastEndpointId = endpoint;
    }

    /**
     * Bits 4, 8, 0x10, 0x20 and 0x40 replace avatar, bio, addedAt, lastSeen and endpoint with
     * null, empty text, the current clock time, null and null, while id and name are always taken
     * as passed. For mask 0x18 the bio becomes "" and addedAt becomes now, and the other arguments
     * are kept.
     */
    public NearFriend(String id, String name, String avatar,
                      String bio, long added, Long lastSeen, String endpoint,
                      int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(id, name, (mask & 4) != 0 ? null : avatar,
                (mask & 8) != 0 ? "" : bio,
                (mask & 0x10) != 0 ? System.currentTimeMillis() : added,
                (mask & 0x20) != 0 ? null : lastSeen,
                (mask & 0x40) != 0 ? null : endpoint);
    }


    // Copies the friend, taking each field whose bit is set in mask from the source.
    public static NearFriend copy(NearFriend friend, String id, String name, String avatar, String bio, Long lastSeen, String endpoint, int mask) {
        if ((mask & 1) != 0) id = friend.userId;
        if ((mask & 2) != 0) name = friend.displayName;
        if ((mask & 4) != 0) avatar = friend.avatarPath;
        if ((mask & 8) != 0) bio = friend.bio;
        // addedAt has no parameter of its own, so it is either the source's value or 0.
        long added = (mask & 0x10) != 0 ? friend.addedAt : 0L;
        if ((mask & 0x20) != 0) lastSeen = friend.lastSeenNearbyAt;
        if ((mask & 0x40) != 0) endpoint = friend.lastEndpointId;
        // The null checks run after the substitution, so a caller may pass null for id, name or
        // bio when the matching bit pulls them from the source.
        Intrinsics.checkNotNullParameter(id, "userId");
        Intrinsics.checkNotNullParameter(name, "displayName");
        Intrinsics.checkNotNullParameter(bio, "bio");
        return new NearFriend(id, name, avatar, bio, added, lastSeen, endpoint);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof NearFriend)) {
            return false;
        }
        NearFriend otherFriend = (NearFriend) other;
        // areEqual tolerates null on either side, which matters for the three nullable fields.
        if (!Intrinsics.areEqual(userId, otherFriend.userId)) {
            return false;
        } else if (!Intrinsics.areEqual(displayName, otherFriend.displayName)) {
            return false;
        } else if (!Intrinsics.areEqual(avatarPath, otherFriend.avatarPath)) {
            return false;
        } else if (!Intrinsics.areEqual(bio, otherFriend.bio)) {
            return false;
        } else if (addedAt != otherFriend.addedAt) {
            return false;
        } else if (!Intrinsics.areEqual(lastSeenNearbyAt, otherFriend.lastSeenNearbyAt)) {
            return false;
        } else if (!Intrinsics.areEqual(lastEndpointId, otherFriend.lastEndpointId)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int result = (userId.hashCode() * 31 + Objects.hashCode(displayName)) * 31;
        String pathStr = avatarPath;
        result = (result + (pathStr == null ? 0 : pathStr.hashCode())) * 31;
        result = (result + Objects.hashCode(bio)) * 31;

        // Nullable fields contribute 0 when null, so a friend with no avatar, last-seen time or
        // endpoint still hashes without error.
        int addedAtMult = (Long.hashCode(addedAt) + result) * 31;
        result = (addedAtMult + (lastSeenNearbyAt == null ? 0 : lastSeenNearbyAt.hashCode())) * 31;

        int epIdHash = lastEndpointId != null ? lastEndpointId.hashCode() : 0;
        return result + epIdHash;
    }

    @Override
    public String toString() {
        return new StringBuilder("NearFriend(userId=").append(userId)
                .append(", displayName=").append(displayName)
                .append(", avatarPath=").append(avatarPath)
                .append(", bio=").append(bio)
                .append(", addedAt=").append(addedAt)
                .append(", lastSeenNearbyAt=").append(lastSeenNearbyAt)
                .append(", lastEndpointId=").append(lastEndpointId).append(")").toString();
    }

}
