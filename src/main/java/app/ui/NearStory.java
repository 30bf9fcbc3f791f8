/*
 * Immutable value object for one story posted by a nearby user. It carries media references, text,
 * creation and expiry timestamps, and the name shown for the author. Equality and hashing cover
 * all eight fields.
 */
package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class NearStory {
    public final long createdAt;
    public final String displayName;
    public final long expiresAt;
    public final String id;
    public final String mediaId;
    public final String mediaUrl;
    public final String text;
    public final String userId;

    /**
     * Six string arguments must be non-null. The two timestamps are stored as given, with no check
     * that `expiresAt` comes after `createdAt`.
     */
    public NearStory(String id, String userId, String mediaId, String text, long createdAt, long expiresAt, String mediaUrl, String displayName) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(mediaId, "mediaId");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(mediaUrl, "mediaUrl");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        this.id = id;
        this.userId = userId;
        this.mediaId = mediaId;
        this.text = text;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.mediaUrl = mediaUrl;
        this.displayName = displayName;
    }

    /**
     * When bit 0x80 of mask is set, displayName becomes "Baobab" whatever was passed. Other bits are
     * ignored.
     */
    public NearStory(String id, String userId, String mediaId, String text, long createdAt, long expiresAt, String mediaUrl, String displayName, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(id, userId, mediaId, text, createdAt, expiresAt, mediaUrl, (mask & 0x80) != 0 ? "Baobab" : displayName);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NearStory)) {
            return false;
        }
        NearStory nearStory = (NearStory) obj;
        // Every field must match, so two stories with the same id but different text or expiry are
        // unequal.
        if (Intrinsics.areEqual(this.id, nearStory.id) && Intrinsics.areEqual(this.userId, nearStory.userId) && Intrinsics.areEqual(this.mediaId, nearStory.mediaId) && Intrinsics.areEqual(this.text, nearStory.text) && this.createdAt == nearStory.createdAt && this.expiresAt == nearStory.expiresAt && Intrinsics.areEqual(this.mediaUrl, nearStory.mediaUrl) && Intrinsics.areEqual(this.displayName, nearStory.displayName)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Fields are folded with a factor of 31 in declaration order: id, userId, mediaId, text,
        // createdAt, expiresAt, mediaUrl, then displayName. This keeps `hashCode` consistent with
        // `equals`.
        return this.displayName.hashCode() + ((Long.hashCode(this.expiresAt) + ((Long.hashCode(this.createdAt) + (((this.id.hashCode() * 31 + Objects.hashCode(this.userId)) * 31 + Objects.hashCode(this.mediaId)) * 31 + Objects.hashCode(this.text)) * 31) * 31)) * 31 + Objects.hashCode(this.mediaUrl)) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("NearStory(id=");
        sb.append(this.id);
        sb.append(", userId=");
        sb.append(this.userId);
        sb.append(", mediaId=");
        sb.append(this.mediaId);
        sb.append(", text=");
        sb.append(this.text);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", expiresAt=");
        sb.append(this.expiresAt);
        sb.append(", mediaUrl=");
        sb.append(this.mediaUrl);
        sb.append(", displayName=");
        return sb.append(this.displayName).append(")").toString();
    }
}
