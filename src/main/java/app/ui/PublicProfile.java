/*
 * Holds a user's public profile in five final fields, with equals, hashCode and toString derived
 * from all of them.
 */
package app.ui;

import java.util.List;
import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

/**
 * avatarUrl is the only field not passed through Intrinsics.checkNotNullParameter, so it may be null. galleryUrls is
 * stored as passed, not copied. The gallery picker adds to the list returned by loadProfile and
 * then saves it, and any such change also changes this object's equals and hashCode.
 */
public final class PublicProfile {
    public final String avatarUrl;
    public final String bio;
    public final String displayName;
    public final List<String> galleryUrls;
    public final String userId;

    /**
     * Passing null for userId, displayName, bio or galleryUrls makes the matching check throw
     * before any field is set.
     */
    public PublicProfile(String userId, String displayName, String bio, String avatarUrl, List<String> galleryUrls) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        Intrinsics.checkNotNullParameter(bio, "bio");
        Intrinsics.checkNotNullParameter(galleryUrls, "galleryUrls");
        this.userId = userId;
        this.displayName = displayName;
        this.bio = bio;
        this.avatarUrl = avatarUrl;
        this.galleryUrls = galleryUrls;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PublicProfile)) {
            return false;
        }
        PublicProfile publicProfile = (PublicProfile) obj;
        if (!Intrinsics.areEqual(this.userId, publicProfile.userId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.displayName, publicProfile.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bio, publicProfile.bio)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.avatarUrl, publicProfile.avatarUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.galleryUrls, publicProfile.galleryUrls)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields as (((userId*31 + displayName)*31 + bio)*31 + avatarUrl)*31 +
        // galleryUrls, with a null avatarUrl adding 0; two profiles that are equal under equals
        // therefore get the same hash.
        int hash = ((this.userId.hashCode() * 31 + Objects.hashCode(this.displayName)) * 31 + Objects.hashCode(this.bio)) * 31;
        String avatar = this.avatarUrl;
        return this.galleryUrls.hashCode() + ((hash + (avatar == null ? 0 : avatar.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        // A null avatarUrl prints as "null", and the gallery prints through the list's own
        // toString.
        return "PublicProfile(userId=" + this.userId + ", displayName=" + this.displayName + ", bio=" + this.bio
                + ", avatarUrl=" + this.avatarUrl + ", galleryUrls=" + this.galleryUrls + ")";
    }
}
