package app.ui;


import java.util.List;
import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

/**
 * id, subject and attachments are required. from, to, cc, bodyHtml and bodyText may be null.
 */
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
     * The list is stored by reference. Changing it later changes this preview's equals, hashCode
     * and toString.
     */
    public MailPreview(String str, String str2, String str3, String str4, String str5, String str6, String str7, List<Attachment> list) {
        Intrinsics.checkNotNullParameter(str, "id");
        Intrinsics.checkNotNullParameter(str2, "subject");
        Intrinsics.checkNotNullParameter(list, "attachments");
        this.id = str;
        this.subject = str2;
        this.from = str3;
        this.to = str4;
        this.cc = str5;
        this.bodyHtml = str6;
        this.bodyText = str7;
        this.attachments = list;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MailPreview)) {
            return false;
        }
        MailPreview mailPreview = (MailPreview) obj;
        String str = mailPreview.id;
        String str2 = this.id;
        if (!Intrinsics.areEqual(str2, str)) {
            return false;
        }
        String str3 = mailPreview.subject;
        String str4 = this.subject;
        if (!Intrinsics.areEqual(str4, str3)) {
            return false;
        }
        String str5 = mailPreview.from;
        String str6 = this.from;
        // Null-aware comparison: two nulls match, while null against any value does not. The same
        // rule applies to to, cc, bodyHtml and bodyText.
        if (str6 == null) {
            if (str5 != null) {
                return false;
            }
        } else if (!str6.equals(str5)) {
            return false;
        }
        String str7 = mailPreview.to;
        String str8 = this.to;
        if (str8 == null) {
            if (str7 != null) {
                return false;
            }
        } else if (!str8.equals(str7)) {
            return false;
        }
        String str9 = mailPreview.cc;
        String str10 = this.cc;
        if (str10 == null) {
            if (str9 != null) {
                return false;
            }
        } else if (!str10.equals(str9)) {
            return false;
        }
        String str11 = mailPreview.bodyHtml;
        String str12 = this.bodyHtml;
        if (str12 == null) {
            if (str11 != null) {
                return false;
            }
        } else if (!str12.equals(str11)) {
            return false;
        }
        String str13 = mailPreview.bodyText;
        String str14 = this.bodyText;
        if (str14 == null) {
            if (str13 != null) {
                return false;
            }
        } else if (!str14.equals(str13)) {
            return false;
        }
        // List.equals compares attachments element by element and in order. The same attachments
        // in another order make the previews unequal.
        return this.attachments.equals(mailPreview.attachments);
    }

    @Override
    public final int hashCode() {
        String str = this.id;
        int e = (str.hashCode() * 31 + Objects.hashCode(this.subject)) * 31;
        String str2 = this.from;
        // A null field adds 0 before the multiply by 31, matching equals, where two nulls count as
        // equal.
        int hashCode = (e + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.to;
        int hashCode2 = (hashCode + (str3 == null ? 0 : str3.hashCode())) * 31;
        String str4 = this.cc;
        int hashCode3 = (hashCode2 + (str4 == null ? 0 : str4.hashCode())) * 31;
        String str5 = this.bodyHtml;
        int hashCode4 = (hashCode3 + (str5 == null ? 0 : str5.hashCode())) * 31;
        String str6 = this.bodyText;
        return this.attachments.hashCode() + ((hashCode4 + (str6 != null ? str6.hashCode() : 0)) * 31);
    }

    /**
     * Both bodies and every attachment are printed in full, so the string can be as long as the
     * message itself.
     */
    @Override
    public final String toString() {
        String str = this.id;
        String str2 = this.subject;
        String str3 = this.from;
        String str4 = this.to;
        String str5 = this.cc;
        String str6 = this.bodyHtml;
        String str7 = this.bodyText;
        List list = this.attachments;
        StringBuilder sb = new StringBuilder("MailPreview(id=");
        sb.append(str);
        sb.append(", subject=");
        sb.append(str2);
        sb.append(", from=");
        sb.append(str3);
        sb.append(", to=");
        sb.append(str4);
        sb.append(", cc=");
        sb.append(str5);
        sb.append(", bodyHtml=");
        sb.append(str6);
        sb.append(", bodyText=");
        sb.append(str7);
        sb.append(", attachments=");
        sb.append(list);
        sb.append(")");
        return sb.toString();
    }
}
