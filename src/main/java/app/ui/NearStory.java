package app.ui;

/**
 * equals and hashCode cover all eight fields, so two stories with the same id but different text
 * are not equal.
 */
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
     * Nothing here checks that expiresAt comes after createdAt.
     */
    public NearStory(String id, String userId, String mediaId, String text, long createdAt, long expiresAt, String mediaUrl, String displayName) {
        b3.s_2.l(id, "id");
        b3.s_2.l(userId, "userId");
        b3.s_2.l(mediaId, "mediaId");
        b3.s_2.l(text, "text");
        b3.s_2.l(mediaUrl, "mediaUrl");
        b3.s_2.l(displayName, "displayName");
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
        if (b3.s_2.c(this.id, nearStory.id) && b3.s_2.c(this.userId, nearStory.userId) && b3.s_2.c(this.mediaId, nearStory.mediaId) && b3.s_2.c(this.text, nearStory.text) && this.createdAt == nearStory.createdAt && this.expiresAt == nearStory.expiresAt && b3.s_2.c(this.mediaUrl, nearStory.mediaUrl) && b3.s_2.c(this.displayName, nearStory.displayName)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // This must combine the same fields as equals. Changing one without the other breaks
        // lookups in hash maps and sets.
        return this.displayName.hashCode() + androidx.activity.n_2.e(this.mediaUrl, (Long.hashCode(this.expiresAt) + ((Long.hashCode(this.createdAt) + androidx.activity.n_2.e(this.text, androidx.activity.n_2.e(this.mediaId, androidx.activity.n_2.e(this.userId, this.id.hashCode() * 31, 31), 31), 31)) * 31)) * 31, 31);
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
        return androidx.activity.n_2.j(sb, this.displayName, ")");
    }
}
