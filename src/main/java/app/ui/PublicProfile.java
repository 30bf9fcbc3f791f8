package app.ui;

import java.util.List;

/**
 * avatarUrl is the only field not passed through b3.s_2.l, so it may be null. galleryUrls is
 * stored as passed, not copied. The gallery picker adds to the list returned by loadProfile and
 * then saves it, and any such change also changes this object's equals and hashCode.
 */
public final class PublicProfile {
    public final String avatarUrl;
    public final String bio;
    public final String displayName;
    public final List<String> galleryUrls;
    public final String userId;

    public PublicProfile(String userId, String displayName, String bio, String avatarUrl, List<String> galleryUrls) {
        b3.s_2.l(userId, "userId");
        b3.s_2.l(displayName, "displayName");
        b3.s_2.l(bio, "bio");
        b3.s_2.l(galleryUrls, "galleryUrls");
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
        if (!b3.s_2.c(this.userId, publicProfile.userId)) {
            return false;
        }
        if (!b3.s_2.c(this.displayName, publicProfile.displayName)) {
            return false;
        }
        if (!b3.s_2.c(this.bio, publicProfile.bio)) {
            return false;
        }
        if (!b3.s_2.c(this.avatarUrl, publicProfile.avatarUrl)) {
            return false;
        }
        if (!b3.s_2.c(this.galleryUrls, publicProfile.galleryUrls)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The fields are folded in declaration-independent order: userId, displayName, bio,
        // avatarUrl, then galleryUrls.
        int hash = androidx.activity.n_2.e(this.bio, androidx.activity.n_2.e(this.displayName, this.userId.hashCode() * 31, 31), 31);
        String avatar = this.avatarUrl;
        // A null avatarUrl contributes 0. galleryUrls is added last, without a further multiply by
        // 31.
        return this.galleryUrls.hashCode() + ((hash + (avatar == null ? 0 : avatar.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        return "PublicProfile(userId=" + this.userId + ", displayName=" + this.displayName + ", bio=" + this.bio
                + ", avatarUrl=" + this.avatarUrl + ", galleryUrls=" + this.galleryUrls + ")";
    }
}
