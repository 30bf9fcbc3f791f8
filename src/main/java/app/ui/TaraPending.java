/*
 * Record of a pending payment: product, QR id, amount in XAF, creation time and a status string.
 * `status` is the only field that can change after construction. The static parser builds
 * instances from JSON.
 */
package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class TaraPending {
    /**
     * Single shared parser. Its `parse` method is static, so this instance holds no state.
     */
    public static final TaraPendingParser parser = new TaraPendingParser(null);
    public final int amountXaf;
    public final long createdAt;
    public final String productId;
    public final String qrId;
    /**
     * Mutable, and part of `equals` and `hashCode`. Changing it while the object sits in a
     * hash-based collection leaves the object in the wrong bucket.
     */
    public String status;

    public TaraPending(String productId, String qrId, int amountXaf, long createdAt, String status) {
        Intrinsics.checkNotNullParameter(productId, "productId");
        Intrinsics.checkNotNullParameter(qrId, "qrId");
        Intrinsics.checkNotNullParameter(status, "status");
        this.productId = productId;
        this.qrId = qrId;
        this.amountXaf = amountXaf;
        this.createdAt = createdAt;
        this.status = status;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaraPending)) {
            return false;
        }
        TaraPending taraPending = (TaraPending) obj;
        if (Intrinsics.areEqual(this.productId, taraPending.productId) && Intrinsics.areEqual(this.qrId, taraPending.qrId) && this.amountXaf == taraPending.amountXaf && this.createdAt == taraPending.createdAt && Intrinsics.areEqual(this.status, taraPending.status)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Fields are folded with a factor of 31 in the order productId, qrId, amountXaf,
        // createdAt, status, matching `equals`.
        return this.status.hashCode() + ((Long.hashCode(this.createdAt) + ((Integer.hashCode(this.amountXaf) + (this.productId.hashCode() * 31 + Objects.hashCode(this.qrId)) * 31) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "TaraPending(productId=" + this.productId + ", qrId=" + this.qrId + ", amountXaf=" + this.amountXaf + ", createdAt=" + this.createdAt + ", status=" + this.status + ")";
    }
}
