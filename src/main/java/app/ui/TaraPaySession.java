/*
 * Immutable payment session for one product. It holds product and QR ids, a title, an int amount,
 * a message, a pay URL, the channel links and a hasCloud flag. The constructor rejects null for
 * every reference field, so links is always present even if every link inside it is null. Equality
 * covers all eight fields and compares links through TaraChannelLinks.equals.
 */
package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class TaraPaySession {

    public final String productId;

    public final String qrId;

    public final String title;

    /**
     * Stored as an int, so it cannot hold a fractional part.
     */
    public final int amountXaf;

    public final String message;

    public final String payUrl;

    /**
     * Required, but each link inside it may be null.
     */
    public final TaraChannelLinks links;

    public final boolean hasCloud;

    public TaraPaySession(String productId, String qrId, String title, int amountXaf, String message, String payUrl, TaraChannelLinks links, boolean hasCloud) {
        Intrinsics.checkNotNullParameter(productId, "productId");
        Intrinsics.checkNotNullParameter(qrId, "qrId");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(payUrl, "payUrl");
        Intrinsics.checkNotNullParameter(links, "links");
        this.productId = productId;
        this.qrId = qrId;
        this.title = title;
        this.amountXaf = amountXaf;
        this.message = message;
        this.payUrl = payUrl;
        this.links = links;
        this.hasCloud = hasCloud;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if(other instanceof TaraPaySession == false) return false;
        String otherProductId = ((TaraPaySession) other).productId;
        // amountXaf and hasCloud are compared with ==, and the other fields with null-aware
        // equals. The check stops at the first difference.
        return !Intrinsics.areEqual(productId, otherProductId) ? false : !Intrinsics.areEqual(qrId, ((TaraPaySession) other).qrId) ? false : !Intrinsics.areEqual(title, ((TaraPaySession) other).title) ? false : amountXaf != ((TaraPaySession) other).amountXaf ? false : !Intrinsics.areEqual(message, ((TaraPaySession) other).message) ? false : !Intrinsics.areEqual(payUrl, ((TaraPaySession) other).payUrl) ? false : !Intrinsics.areEqual(links, ((TaraPaySession) other).links) ? false : hasCloud == ((TaraPaySession) other).hasCloud;
    }

    @Override
    public int hashCode() {
        // Folds productId, qrId, title, amountXaf, message, payUrl, links and hasCloud with
        // multiplier 31, in that order. These are the same fields that equals compares, so equal
        // sessions get equal hashes.
        return Boolean.hashCode(hasCloud) + (links.hashCode() + (((Integer.hashCode(amountXaf) + ((productId.hashCode() * 31 + Objects.hashCode(qrId)) * 31 + Objects.hashCode(title)) * 31) * 31 + Objects.hashCode(message)) * 31 + Objects.hashCode(payUrl)) * 31) * 31;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TaraPaySession(productId=");
        sb.append(productId).append(", qrId=").append(qrId);
        sb.append(", title=").append(title).append(", amountXaf=");
        sb.append(amountXaf).append(", message=").append(message);
        sb.append(", payUrl=").append(payUrl).append(", links=");
        sb.append(links).append(", hasCloud=").append(hasCloud).append(")");
        return sb.toString();
    }
}
