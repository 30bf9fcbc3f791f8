/*
 * Immutable user profile: user id, display name, bio, an optional avatar path, a list of gallery
 * image paths and a creation time. The default-arguments constructor fills in any optional field
 * the caller leaves out. Equality and hash cover all six fields, including the contents of the
 * gallery list.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class NearProfile {

    static {
        // Loading the class builds one companion instance and keeps no reference to it.
        new NearProfileCompanion(null);
    }

    public final String userId;

    public final String displayName;

    public final String bio;

    /**
     * Only avatarPath may be null. The constructor checks every other reference field.
     */
    public final String avatarPath;

    /**
     * Kept as the reference the caller gave, not copied.
     */
    public final List<String> galleryPaths;

    /**
     * When defaulted, this is System.currentTimeMillis at construction, in milliseconds since the
     * epoch.
     */
    public final long createdAt;

    public NearProfile(String userId, String displayName, String bio, String avatarPath, List<String> galleryPaths, long createdAt) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        Intrinsics.checkNotNullParameter(bio, "bio");
        Intrinsics.checkNotNullParameter(galleryPaths, "galleryPaths");
        this.userId = userId;
        this.displayName = displayName;
        this.bio = bio;
        this.avatarPath = avatarPath;
        this.galleryPaths = galleryPaths;
        this.createdAt = createdAt;
    }

    // Default-arguments constructor: mask bits select the defaults of the optional fields
    public NearProfile(String userId, String displayName, String bio, String avatarPath, List galleryPaths, long createdAt, int mask, kotlin.jvm.internal.DefaultConstructorMarker defaultsMarker) {
        // Bits 4, 8, 16 and 32 stand for the third to sixth parameters. For example, mask 48 keeps
        // bio and avatarPath but gives a new empty gallery and the current time.
        this(userId, displayName,
                (mask & 4) != 0 ? "" : bio,
                (mask & 8) != 0 ? null : avatarPath,
                (mask & 16) != 0 ? new ArrayList() : galleryPaths,
                (mask & 32) != 0 ? System.currentTimeMillis() : createdAt);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if(other instanceof NearProfile == false) return false;
        String otherUserId = ((NearProfile) other).userId;
        // Reference fields use null-aware equals, so two null avatar paths match. createdAt is
        // compared last, by value.
        return !Intrinsics.areEqual(userId, otherUserId) ? false : !Intrinsics.areEqual(displayName, ((NearProfile) other).displayName) ? false : !Intrinsics.areEqual(bio, ((NearProfile) other).bio) ? false : !Intrinsics.areEqual(avatarPath, ((NearProfile) other).avatarPath) ? false : !Intrinsics.areEqual(galleryPaths, ((NearProfile) other).galleryPaths) ? false : createdAt == ((NearProfile) other).createdAt;
    }

    @Override
    public int hashCode() {
        // A null avatarPath adds 0, the same as in the null-aware equals. The fold order is
        // userId, displayName, bio, avatarPath, galleryPaths, createdAt.
        return Long.hashCode(createdAt) + (galleryPaths.hashCode() + (((userId.hashCode() * 31 + Objects.hashCode(displayName)) * 31 + Objects.hashCode(bio)) * 31 + (avatarPath == null ? 0 : avatarPath.hashCode())) * 31) * 31;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("NearProfile(userId=");
        sb.append(userId).append(", displayName=").append(displayName);
        sb.append(", bio=").append(bio).append(", avatarPath=");
        sb.append(avatarPath).append(", galleryPaths=").append(galleryPaths).append(", createdAt=");
        sb.append(createdAt).append(")");
        return sb.toString();
    }
}
