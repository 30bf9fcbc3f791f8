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

    public OfflineGameStatus(String str, boolean z, boolean z2, long j, int i, long j2, String str2, String str3, int i2, kotlin.jvm.internal.DefaultConstructorMarker defaultsMarker) {
        this(str, z, (i2 & 4) != 0 ? false : z2, (i2 & 8) != 0 ? 0L : j, (i2 & 16) != 0 ? 0 : i, (i2 & 32) != 0 ? 0L : j2, (i2 & 64) != 0 ? null : str2, (i2 & 128) != 0 ? null : str3);
    }

    public OfflineGameStatus(String id, boolean z, boolean z2, long j, int i, long j2, String str, String str2) {
        Intrinsics.checkNotNullParameter(id, "");
        this.gameId = id;
        this.installed = z;
        this.updating = z2;
        this.bytes = j;
        this.fileCount = i;
        this.updatedAt = j2;
        this.localUrl = str;
        this.error = str2;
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
