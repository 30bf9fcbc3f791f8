/*
 * Stores a payment receipt: receipt, product and QR IDs, a title, an integer amount in XAF, paid
 * and expiry times as longs, and the payment method. equals, hashCode and toString cover all eight
 * fields in declaration order. A static PaymentParser instance is exposed as Companion.
 */
package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class TaraReceipt {
    public static final PaymentParser Companion = new PaymentParser(null);
    public final int amountXaf;
    public final long expiresAt;
    public final String id;
    public final String method;
    public final long paidAt;
    public final String productId;
    public final String qrId;
    public final String title;

    /**
     * All five strings must be non-null. The amount and both times are stored as given, with no
     * range or ordering check between paidAt and expiresAt.
     */
    public TaraReceipt(String str, String str2, String str3, String str4, int i, long j, long j2, String str5) {
        Intrinsics.checkNotNullParameter(str, "id");
        Intrinsics.checkNotNullParameter(str2, "productId");
        Intrinsics.checkNotNullParameter(str3, "qrId");
        Intrinsics.checkNotNullParameter(str4, "title");
        Intrinsics.checkNotNullParameter(str5, "method");
        this.id = str;
        this.productId = str2;
        this.qrId = str3;
        this.title = str4;
        this.amountXaf = i;
        this.paidAt = j;
        this.expiresAt = j2;
        this.method = str5;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaraReceipt)) {
            return false;
        }
        TaraReceipt taraReceipt = (TaraReceipt) obj;
        String str = taraReceipt.id;
        String str2 = this.id;
        // String fields are compared first, and each mismatch returns false at once.
        if (!Intrinsics.areEqual(str2, str)) {
            return false;
        }
        String str3 = taraReceipt.productId;
        String str4 = this.productId;
        if (!Intrinsics.areEqual(str4, str3)) {
            return false;
        }
        String str5 = taraReceipt.qrId;
        String str6 = this.qrId;
        if (!Intrinsics.areEqual(str6, str5)) {
            return false;
        }
        String str7 = taraReceipt.title;
        String str8 = this.title;
        // Title and amount are checked in one test, so either difference ends the comparison.
        if (!Intrinsics.areEqual(str8, str7) || this.amountXaf != taraReceipt.amountXaf) {
            return false;
        }
        // The times must match exactly; receipts one unit apart are unequal.
        if (this.paidAt != taraReceipt.paidAt || this.expiresAt != taraReceipt.expiresAt) {
            return false;
        }
        String str9 = taraReceipt.method;
        String str10 = this.method;
        return Intrinsics.areEqual(str10, str9);
    }

    @Override
    public final int hashCode() {
        String str = this.id;
        // Uses the 31-multiplier chain over id, productId and qrId. Objects.hashCode gives 0 for
        // null, although the constructor already rejects null.
        int e = ((str.hashCode() * 31 + Objects.hashCode(this.productId)) * 31 + Objects.hashCode(this.qrId)) * 31;
        String str2 = this.title;
        // The amount's hash is added after the title has been folded into the chain and multiplied
        // by 31.
        int hashCode = (Integer.hashCode(this.amountXaf) + (e + Objects.hashCode(str2)) * 31) * 31;
        int hashCode2 = (Long.hashCode(this.paidAt) + hashCode) * 31;
        int hashCode3 = (Long.hashCode(this.expiresAt) + hashCode2) * 31;
        String str3 = this.method;
        // The method hash is added last, with no further multiplication.
        return str3.hashCode() + hashCode3;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("TaraReceipt(id=");
        sb.append(this.id);
        sb.append(", productId=");
        sb.append(this.productId);
        sb.append(", qrId=");
        sb.append(this.qrId);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", amountXaf=");
        sb.append(this.amountXaf);
        sb.append(", paidAt=");
        sb.append(this.paidAt);
        sb.append(", expiresAt=");
        sb.append(this.expiresAt);
        sb.append(", method=");
        // The output lists fields in declaration order and ends with the method and the closing
        // parenthesis.
        return sb.append(this.method).append(")").toString();
    }
}
