/*
 * Immutable snapshot of one offline game's local install: installed and updating flags, size in
 * bytes, file count, last update time, a local URL and an error text. The mask constructor fills
 * defaults for chosen fields and delegates to the full constructor, where only the id is checked
 * non-null. equals and hashCode compare all eight fields in declaration order, and hashCode treats
 * a null URL or error as 0.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class OfflineGameStatus {
    public final long bytes;
    public final String error;
    public final int fileCount;
    public final String gameId;
    public final String localUrl;
    public final boolean installed;
    public final boolean updating;
    public final long updatedAt;

    /**
     * Each mask bit from 4 to 128 swaps one argument for its default (false, 0, 0, 0, null, null),
     * while gameId and installed are always taken as passed. For example, mask 252 sets every bit
     * from 4 to 128, so only the id and the installed flag come from the caller.
     */
    public OfflineGameStatus(String gameId, boolean installed, boolean updating, long bytes, int fileCount, long updatedAt, String localUrl, String error, int mask, kotlin.jvm.internal.DefaultConstructorMarker defaultsMarker) {
        this(gameId, installed, (mask & 4) != 0 ? false : updating, (mask & 8) != 0 ? 0L : bytes, (mask & 16) != 0 ? 0 : fileCount, (mask & 32) != 0 ? 0L : updatedAt, (mask & 64) != 0 ? null : localUrl, (mask & 128) != 0 ? null : error);
    }

    public OfflineGameStatus(String id, boolean installed, boolean updating, long bytes, int fileCount, long updatedAt, String localUrl, String error) {
        Intrinsics.checkNotNullParameter(id, "");
        this.gameId = id;
        this.installed = installed;
        this.updating = updating;
        this.bytes = bytes;
        this.fileCount = fileCount;
        this.updatedAt = updatedAt;
        this.localUrl = localUrl;
        this.error = error;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OfflineGameStatus)) {
            return false;
        }
        OfflineGameStatus offlineGameStatus = (OfflineGameStatus) obj;
        if (!Intrinsics.areEqual(this.gameId, offlineGameStatus.gameId) || this.installed != offlineGameStatus.installed || this.updating != offlineGameStatus.updating || this.bytes != offlineGameStatus.bytes || this.fileCount != offlineGameStatus.fileCount || this.updatedAt != offlineGameStatus.updatedAt || !Intrinsics.areEqual(this.localUrl, offlineGameStatus.localUrl) || !Intrinsics.areEqual(this.error, offlineGameStatus.error)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Each line adds one field's hash to the running value and multiplies by 31. The last
        // field, error, is added without a further multiply.
        int i = this.gameId.hashCode() * 31;
        int i1 = (Boolean.hashCode(this.installed) + i) * 31;
        int i2 = (Boolean.hashCode(this.updating) + i1) * 31;
        int i3 = (Long.hashCode(this.bytes) + i2) * 31;
        int i4 = (Integer.hashCode(this.fileCount) + i3) * 31;
        int b = (Long.hashCode(this.updatedAt) + i4) * 31;
        String str = this.localUrl;
        int hashCode = (b + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.error;
        return hashCode + (str2 != null ? str2.hashCode() : 0);
    }

    public final String toString() {
        return "OfflineGameStatus(id=" + this.gameId + ", installed=" + this.installed + ", updating=" + this.updating + ", bytes=" + this.bytes + ", fileCount=" + this.fileCount + ", updatedAt=" + this.updatedAt + ", localUrl=" + this.localUrl + ", error=" + this.error + ")";
    }
}
