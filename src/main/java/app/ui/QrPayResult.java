/*
 * Immutable result of a QR payment check: an ok flag, a status string, a message and an optional
 * receipt, compared by value over all four fields. MainActivityTask reacts only when status equals
 * "paid".
 */
package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QrPayResult {
    public final boolean ok;
    public final String status;
    public final String message;
    public final TaraReceipt receipt;

    public QrPayResult(boolean z, String str, String str2, TaraReceipt taraReceipt) {
        // status and message must be non-null; a null one throws at construction, while the
        // receipt may be null.
        Intrinsics.checkNotNullParameter(str, "status");
        Intrinsics.checkNotNullParameter(str2, "message");
        this.ok = z;
        this.status = str;
        this.message = str2;
        this.receipt = taraReceipt;
    }

    // Receipt left null (the Kotlin default for the fourth argument).
    public QrPayResult(boolean z, String str, String str2) {
        this(z, str, str2, null);
    }

    // Default-argument constructor: bit 3 of the mask leaves the receipt null.
    public QrPayResult(boolean z, String str, String str2, TaraReceipt taraReceipt, int i, DefaultConstructorMarker defaultsMarker) {
        // Bit 3 of the mask (value 8) means the receipt was left to its default: mask 8 gives a
        // null receipt whatever is passed, and mask 0 keeps the argument.
        this(z, str, str2, (i & 8) != 0 ? (TaraReceipt) null : taraReceipt);
    }

    @Override
    public final boolean equals(Object obj2) {
        if (this == obj2) {
            return true;
        }
        if (!(obj2 instanceof QrPayResult)) {
            return false;
        }
        QrPayResult receiver = (QrPayResult) obj2;
        boolean other2 = receiver.ok;
        if (this.ok != other2) {
            return false;
        }
        String other3 = receiver.status;
        if (!Intrinsics.areEqual(this.status, other3)) {
            return false;
        }
        String other4 = receiver.message;
        if (!Intrinsics.areEqual(this.message, other4)) {
            return false;
        }
        TaraReceipt other5 = receiver.receipt;
        if (!Intrinsics.areEqual(this.receipt, other5)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in order with a multiplier of 31, and a null receipt adds 0 at the
        // end.
        int i = Boolean.hashCode(this.ok) * 31;
        i = (i + Objects.hashCode(this.status)) * 31;
        i = (i + Objects.hashCode(this.message)) * 31;
        TaraReceipt taraReceipt = this.receipt;
        if (taraReceipt == null) {
            return i + 0;
        }
        return i + taraReceipt.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("QrPayResult(ok=");
        builder.append(this.ok);
        builder.append(", status=");
        builder.append(this.status);
        builder.append(", message=");
        builder.append(this.message);
        builder.append(", receipt=");
        builder.append(this.receipt);
        builder.append(")");
        return builder.toString();
    }
}
