package app.ui;

/**
 * Immutable payment session. All eight fields take part in equals, hashCode and toString.
 */
public final class TaraPaySession {

    public final String productId;

    public final String qrId;

    public final String title;

    /**
     * No range check is made here, so zero or negative amounts are stored as given.
     */
    public final int amountXaf;

    public final String message;

    public final String payUrl;

    /**
     * Compared by value, so sessions holding equal but separate TaraChannelLinks objects are
     * equal.
     */
    public final TaraChannelLinks links;

    public final boolean hasCloud;

    public TaraPaySession(String productId, String qrId, String title, int amountXaf, String message, String payUrl, TaraChannelLinks links, boolean hasCloud) {
        b3.s_2.l(productId, "productId");
        b3.s_2.l(qrId, "qrId");
        b3.s_2.l(title, "title");
        b3.s_2.l(message, "message");
        b3.s_2.l(payUrl, "payUrl");
        b3.s_2.l(links, "links");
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
        return !b3.s_2.c(productId, otherProductId) ? false : !b3.s_2.c(qrId, ((TaraPaySession) other).qrId) ? false : !b3.s_2.c(title, ((TaraPaySession) other).title) ? false : amountXaf != ((TaraPaySession) other).amountXaf ? false : !b3.s_2.c(message, ((TaraPaySession) other).message) ? false : !b3.s_2.c(payUrl, ((TaraPaySession) other).payUrl) ? false : !b3.s_2.c(links, ((TaraPaySession) other).links) ? false : hasCloud == ((TaraPaySession) other).hasCloud;
    }

    @Override
    public int hashCode() {
        // Covers the same eight fields as equals, in declaration order. Add any new field to both
        // methods.
        return Boolean.hashCode(hasCloud) + (links.hashCode() + androidx.activity.n_2.e(payUrl, androidx.activity.n_2.e(message, (Integer.hashCode(amountXaf) + androidx.activity.n_2.e(title, androidx.activity.n_2.e(qrId, productId.hashCode() * 31, 31), 31)) * 31, 31), 31)) * 31;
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
