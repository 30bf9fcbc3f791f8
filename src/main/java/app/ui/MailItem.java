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

    public MailItem(String id, String str, String str2, String str3, boolean z, String str4, boolean z2) {
        Intrinsics.checkNotNullParameter(id, "");
        Intrinsics.checkNotNullParameter(str, "subject");
        Intrinsics.checkNotNullParameter(str2, "from");
        this.mailId = id;
        this.subject = str;
        this.sender = str2;
        this.receivedAt = str3;
        this.isRead = z;
        this.summary = str4;
        this.hasAttachments = z2;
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
        int e = ((this.mailId.hashCode() * 31 + Objects.hashCode(this.subject)) * 31 + Objects.hashCode(this.sender)) * 31;
        String str = this.receivedAt;
        int b = (Boolean.hashCode(this.isRead) + ((e + (str == null ? 0 : str.hashCode())) * 31)) * 31;
        String str2 = this.summary;
        return Boolean.hashCode(this.hasAttachments) + ((b + (str2 != null ? str2.hashCode() : 0)) * 31);
    }

    public final String toString() {
        return "MailItem(id=" + this.mailId + ", subject=" + this.subject + ", from=" + this.sender + ", receivedAt=" + this.receivedAt + ", isRead=" + this.isRead + ", summary=" + this.summary + ", hasAttachments=" + this.hasAttachments + ")";
    }
}
