/*
 * Immutable value holder for one mail list entry, with field-by-field equals, hashCode and
 * toString. The id, subject and sender are checked non-null at construction, while receivedAt and
 * summary may be null. equals and hashCode compare the same seven fields in the same order, so two
 * items built from identical values hash alike and compare equal as map keys.
 */
package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class MailItem {
    public final boolean hasAttachments;
    public final boolean isRead;
    public final String mailId;
    public final String receivedAt;
    public final String sender;
    public final String subject;
    public final String summary;

    public MailItem(String id, String subject, String sender, String receivedAt, boolean isRead, String summary, boolean hasAttachments) {
        Intrinsics.checkNotNullParameter(id, "");
        Intrinsics.checkNotNullParameter(subject, "subject");
        Intrinsics.checkNotNullParameter(sender, "from");
        this.mailId = id;
        this.subject = subject;
        this.sender = sender;
        this.receivedAt = receivedAt;
        this.isRead = isRead;
        this.summary = summary;
        this.hasAttachments = hasAttachments;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MailItem)) {
            return false;
        }
        MailItem mailItem = (MailItem) obj;
        if (!Intrinsics.areEqual(this.mailId, mailItem.mailId) || !Intrinsics.areEqual(this.subject, mailItem.subject) || !Intrinsics.areEqual(this.sender, mailItem.sender) || !Intrinsics.areEqual(this.receivedAt, mailItem.receivedAt) || this.isRead != mailItem.isRead || !Intrinsics.areEqual(this.summary, mailItem.summary) || this.hasAttachments != mailItem.hasAttachments) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Standard 31-multiplier chain: each step multiplies the running value by 31 and adds the
        // next field's hash. A null receivedAt or summary contributes 0.
        int withSender = ((this.mailId.hashCode() * 31 + Objects.hashCode(this.subject)) * 31 + Objects.hashCode(this.sender)) * 31;
        String receivedAt = this.receivedAt;
        int withRead = (Boolean.hashCode(this.isRead) + ((withSender + (receivedAt == null ? 0 : receivedAt.hashCode())) * 31)) * 31;
        String summary = this.summary;
        return Boolean.hashCode(this.hasAttachments) + ((withRead + (summary != null ? summary.hashCode() : 0)) * 31);
    }

    public final String toString() {
        // The sender field is printed under the label "from", the same name its null check
        // reports.
        return "MailItem(id=" + this.mailId + ", subject=" + this.subject + ", from=" + this.sender + ", receivedAt=" + this.receivedAt + ", isRead=" + this.isRead + ", summary=" + this.summary + ", hasAttachments=" + this.hasAttachments + ")";
    }
}
