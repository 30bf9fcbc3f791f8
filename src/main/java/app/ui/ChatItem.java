package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

/**
 * equals and hashCode cover every field, including the mutable title, targetUrl, expiresAt,
 * updatedAt and style. Changing any of these while the item sits in a hash-based collection moves
 * its hash.
 */
public final class ChatItem {
    public static final QrCodeParser Companion = new QrCodeParser(null);
    public final String itemId;
    public String title;
    public String targetUrl;
    public long expiresAt;
    public long updatedAt;
    public final String scanMode;
    public final String publicSlug;
    public final long createdAt;
    public final long publishedAt;
    public QrStyle style;

    public ChatItem(String id, String title, String targetUrl, String publicSlug, String scanMode, long publishedAt, long createdAt, long expiresAt, long updatedAt, QrStyle style) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(targetUrl, "targetUrl");
        Intrinsics.checkNotNullParameter(publicSlug, "publicSlug");
        Intrinsics.checkNotNullParameter(scanMode, "scanMode");
        Intrinsics.checkNotNullParameter(style, "style");
        this.itemId = id;
        this.title = title;
        this.targetUrl = targetUrl;
        this.publicSlug = publicSlug;
        this.scanMode = scanMode;
        this.publishedAt = publishedAt;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.updatedAt = updatedAt;
        this.style = style;
    }

    /**
     * Bit 16 of mask replaces scanMode with "direct", and bit 32 sets publishedAt to 0. Other bits
     * and the marker are ignored, and mask 48 applies both.
     */
    public ChatItem(String id, String title, String targetUrl, String publicSlug, String scanMode, long publishedAt, long createdAt, long expiresAt, long updatedAt, QrStyle style, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(id, title, targetUrl, publicSlug, (mask & 16) != 0 ? "direct" : scanMode, (mask & 32) != 0 ? 0L : publishedAt, createdAt, expiresAt, updatedAt, style);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChatItem)) {
            return false;
        }
        ChatItem chatItem = (ChatItem) obj;
        if (!Intrinsics.areEqual(this.itemId, chatItem.itemId) || !Intrinsics.areEqual(this.title, chatItem.title) || !Intrinsics.areEqual(this.targetUrl, chatItem.targetUrl) || !Intrinsics.areEqual(this.publicSlug, chatItem.publicSlug) || !Intrinsics.areEqual(this.scanMode, chatItem.scanMode) || this.publishedAt != chatItem.publishedAt || this.createdAt != chatItem.createdAt || this.expiresAt != chatItem.expiresAt || this.updatedAt != chatItem.updatedAt || !Intrinsics.areEqual(this.style, chatItem.style)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The field set must stay the same as in equals, so that equal items hash equally.
        int e = ((((this.itemId.hashCode() * 31 + Objects.hashCode(this.title)) * 31 + Objects.hashCode(this.targetUrl)) * 31 + Objects.hashCode(this.publicSlug)) * 31 + Objects.hashCode(this.scanMode)) * 31;
        return this.style.hashCode() + ((Long.hashCode(this.updatedAt) + ((Long.hashCode(this.expiresAt) + ((Long.hashCode(this.createdAt) + ((Long.hashCode(this.publishedAt) + e) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        // The printed name is BaobabQrItem, not the class name.
        return "BaobabQrItem(id=" + this.itemId + ", title=" + this.title + ", targetUrl=" + this.targetUrl + ", publicSlug=" + this.publicSlug + ", scanMode=" + this.scanMode
                + ", publishedAt=" + this.publishedAt + ", createdAt=" + this.createdAt + ", expiresAt=" + this.expiresAt + ", updatedAt=" + this.updatedAt + ", style=" + this.style
                + ")";
    }
}
