/*
 * Holds one saved link as an immutable value of id, title and address, rejecting null for any of
 * the three at construction, and compares, hashes and prints by all three fields.
 */
package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class Bookmark {
    public final String id;
    public final String title;
    public final String url;

    public Bookmark(String id, String title, String url) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(url, "url");
        this.id = id;
        this.title = title;
        this.url = url;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Bookmark)) {
            return false;
        }
        Bookmark otherBookmark = (Bookmark) other;
        if (!id.equals(otherBookmark.id)) {
            return false;
        } else if (!title.equals(otherBookmark.title)) {
            return false;
        } else if (!url.equals(otherBookmark.url)) {
            return false;
        } else {
            return true;
        }
    }
    @Override
    public int hashCode() {
        // Folds the three hashes with multiplier 31 in the order id, title, url; with hashes 1, 2
        // and 3 this gives (1*31+2)*31+3 = 1026.
        return url.hashCode() + (id.hashCode() * 31 + Objects.hashCode(title)) * 31;
    }

    @Override
    public String toString() {
        return new StringBuilder("Bookmark(id=").append(id).append(", title=").append(title)
                .append(", url=").append(url).append(")").toString();
    }
}
