/*
 * Holds the preview of one mail message: ID, subject, optional From, To and Cc fields, optional
 * HTML and plain-text bodies, and an attachment list. equals, hashCode and toString cover all
 * eight fields in declaration order. A null optional field equals only another null.
 */
package app.ui;


import java.util.List;
import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class MailPreview {
    public final List<Attachment> attachments;
    public final String bodyHtml;
    public final String bodyText;
    public final String cc;
    public final String from;
    public final String id;
    public final String subject;
    public final String to;

    /**
     * Only id, subject and attachments are checked for null. Sender, recipients and both bodies
     * may be null, for example a message with only a text body.
     */
    public MailPreview(String id, String subject, String from, String to, String cc, String bodyHtml, String bodyText, List<Attachment> attachments) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(subject, "subject");
        Intrinsics.checkNotNullParameter(attachments, "attachments");
        this.id = id;
        this.subject = subject;
        this.from = from;
        this.to = to;
        this.cc = cc;
        this.bodyHtml = bodyHtml;
        this.bodyText = bodyText;
        this.attachments = attachments;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MailPreview)) {
            return false;
        }
        MailPreview other = (MailPreview) obj;
        String otherId = other.id;
        String ownId = this.id;
        // Fields are compared one by one, and the first mismatch returns false without looking at
        // the rest.
        if (!Intrinsics.areEqual(ownId, otherId)) {
            return false;
        }
        String otherSubject = other.subject;
        String ownSubject = this.subject;
        if (!Intrinsics.areEqual(ownSubject, otherSubject)) {
            return false;
        }
        String otherFrom = other.from;
        String ownFrom = this.from;
        // Null-aware comparison: two nulls match, and a null never matches a present value.
        if (ownFrom == null) {
            if (otherFrom != null) {
                return false;
            }
        } else if (!ownFrom.equals(otherFrom)) {
            return false;
        }
        String otherTo = other.to;
        String ownTo = this.to;
        if (ownTo == null) {
            if (otherTo != null) {
                return false;
            }
        } else if (!ownTo.equals(otherTo)) {
            return false;
        }
        String otherCc = other.cc;
        String ownCc = this.cc;
        if (ownCc == null) {
            if (otherCc != null) {
                return false;
            }
        } else if (!ownCc.equals(otherCc)) {
            return false;
        }
        String otherHtml = other.bodyHtml;
        String ownHtml = this.bodyHtml;
        if (ownHtml == null) {
            if (otherHtml != null) {
                return false;
            }
        } else if (!ownHtml.equals(otherHtml)) {
            return false;
        }
        String otherText = other.bodyText;
        String ownText = this.bodyText;
        if (ownText == null) {
            if (otherText != null) {
                return false;
            }
        } else if (!ownText.equals(otherText)) {
            return false;
        }
        // List equality compares the attachments element by element in order, so the same
        // attachments in another order make the previews unequal.
        return this.attachments.equals(other.attachments);
    }

    @Override
    public final int hashCode() {
        String id = this.id;
        // Follows the usual 31-multiplier chain in field order. For example, if id hashes to 1 and
        // subject to 2, withSubject is (1*31+2)*31 = 1023. Int overflow wraps silently.
        int withSubject = (id.hashCode() * 31 + Objects.hashCode(this.subject)) * 31;
        String from = this.from;
        // Null optional fields contribute 0 to the chain, matching the null-aware equals.
        int withFrom = (withSubject + (from == null ? 0 : from.hashCode())) * 31;
        String to = this.to;
        int withTo = (withFrom + (to == null ? 0 : to.hashCode())) * 31;
        String cc = this.cc;
        int withCc = (withTo + (cc == null ? 0 : cc.hashCode())) * 31;
        String bodyHtml = this.bodyHtml;
        int withHtml = (withCc + (bodyHtml == null ? 0 : bodyHtml.hashCode())) * 31;
        String bodyText = this.bodyText;
        // The attachments hash is added last without a further multiplication.
        return this.attachments.hashCode() + ((withHtml + (bodyText != null ? bodyText.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        // Includes both full bodies, so the string can be as long as the message.
        StringBuilder sb = new StringBuilder("MailPreview(id=");
        sb.append(this.id);
        sb.append(", subject=");
        sb.append(this.subject);
        sb.append(", from=");
        sb.append(this.from);
        sb.append(", to=");
        sb.append(this.to);
        sb.append(", cc=");
        sb.append(this.cc);
        sb.append(", bodyHtml=");
        sb.append(this.bodyHtml);
        sb.append(", bodyText=");
        sb.append(this.bodyText);
        sb.append(", attachments=");
        sb.append(this.attachments);
        sb.append(")");
        return sb.toString();
    }
}
