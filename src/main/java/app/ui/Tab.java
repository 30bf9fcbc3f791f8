/*
 * Represents one browser tab with a fixed id and private flag and a changeable URL and title. The
 * no-argument constructor makes a non-private new-tab page with a random UUID id, so two default
 * tabs are never equal. url and title take part in equals and hashCode, so changing them changes a
 * tab's hash.
 */
package app.ui;

import java.util.UUID;
import kotlin.jvm.internal.Intrinsics;

public final class Tab {

    public final String id;
    /**
     * Mutable and hashed, so a tab must not be changed while it is stored in a hash-based set or
     * used as a map key, or it can no longer be found there.
     */
    public String url;
    public String title;
    public final boolean isPrivate;

    public Tab() {
        // Each default tab gets a fresh random UUID string as its id.
        this(UUID.randomUUID().toString(), "baobab://newtab", "Nouvel onglet", false);
    }

    public Tab(String id, String url, String title, boolean isPrivate) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.isPrivate = isPrivate;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Tab)) {
            return false;
        }
        Tab that = (Tab) other;
        if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, that.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, that.title)) {
            return false;
        }
        if (this.isPrivate != that.isPrivate) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.id.hashCode();
        // Dereferences url and title, so both must be non-null before hashing, although equals
        // accepts nulls.
        result = 31 * result + this.url.hashCode();
        result = 31 * result + this.title.hashCode();
        result = 31 * result + Boolean.hashCode(this.isPrivate);
        return result;
    }

    @Override
    public String toString() {
        return "Tab(id=" + this.id + ", url=" + this.url + ", title=" + this.title + ", isPrivate=" + this.isPrivate + ")";
    }
}
