/*
 * Holds one immutable history record of id, title and URL. equals compares the three fields
 * null-safely. hashCode dereferences each one, so all three must be non-null before the entry is
 * hashed or used as a hash key. toString lists the three fields.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryEntry {

    public final String id;
    public final String title;
    public final String url;
    public HistoryEntry(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HistoryEntry)) {
            return false;
        }
        HistoryEntry that = (HistoryEntry) other;
        if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, that.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, that.url)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields as (id * 31 + title) * 31 + url, the same order that equals checks.
        int result = id.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + url.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "HistoryEntry(id=" + id + ", title=" + title + ", url=" + url + ")";
    }
}
