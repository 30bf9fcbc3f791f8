/*
 * Bundles an OperationResult with optional pulled data: a bookmark list, a search engine name and
 * two optional flags. Nullable Boolean wrappers let a flag be absent, and null is compared and
 * hashed as a value of its own. equals and hashCode follow the constructor's order (result,
 * bookmarks, engine, httpsOnly, blockTrackers), not the order the fields are declared in. Only
 * result has to be non-null before hashing.
 */
package app.ui;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class PullResult {
    public final Boolean blockTrackers;
    public final Boolean httpsOnly;
    public final List<BookmarkDto> bookmarks;
    public final OperationResult result;
    public final String searchEngine;

    /**
     * The raw List parameter is assigned to a List<BookmarkDto> without any element check, so a
     * wrong element type only fails when it is read.
     */
    public PullResult(OperationResult result, List bookmarks, String searchEngine, Boolean httpsOnly, Boolean blockTrackers) {
        this.result = result;
        this.bookmarks = bookmarks;
        this.searchEngine = searchEngine;
        this.httpsOnly = httpsOnly;
        this.blockTrackers = blockTrackers;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PullResult)) {
            return false;
        }
        PullResult that = (PullResult) other;
        if (!Intrinsics.areEqual(this.result, that.result)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bookmarks, that.bookmarks)) {
            return false;
        }
        else if (!Intrinsics.areEqual(this.searchEngine, that.searchEngine)) {
            return false;
        }
        else if (!Intrinsics.areEqual(this.httpsOnly, that.httpsOnly)) {
            return false;
        }
        else if (!Intrinsics.areEqual(this.blockTrackers, that.blockTrackers)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // result is dereferenced directly, so a null result throws here while the other fields
        // hash to 0 when null.
        int result = this.result.hashCode();
        List<BookmarkDto> bookmarksList = this.bookmarks;
        result = result * 31 + (bookmarksList == null ? 0 : bookmarksList.hashCode());
        result = result * 31 + (this.searchEngine == null ? 0 : this.searchEngine.hashCode());
        result = result * 31 + (this.httpsOnly == null ? 0 : this.httpsOnly.hashCode());
        result = result * 31 + (this.blockTrackers == null ? 0 : this.blockTrackers.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PullResult(result=" + this.result + ", bookmarks=" + this.bookmarks + ", searchEngine=" + this.searchEngine + ", httpsOnly=" + this.httpsOnly + ", blockTrackers=" + this.blockTrackers + ")";
    }

}
