/*
 * Holds one immutable snapshot of a mail account's state: sign-in flag, unread count, an email
 * hint, the message list, sync error and message text, a cache flag and an optional last-check
 * timestamp. equals compares all eight fields in declaration order. hashCode combines the same
 * fields with a multiplier of 31, so equal states hash equally. The no-argument constructor gives
 * a signed-out, empty state.
 */
package app.ui;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AccountState {

    public final boolean signedIn;
    public final int unreadCount;
    public final String emailHint;
    /**
     * Unlike the other reference fields, this one is hashed without a null check, so hashCode
     * throws NullPointerException when it is null.
     */
    public final List<MailItem> messages;
    public final String syncError;
    public final String syncMessage;
    public final boolean fromCache;
    /**
     * Nullable; equals treats two nulls as equal and hashCode counts null as 0.
     */
    public final Long lastCheckedAt;

    public AccountState() {
        // messages receives CollectionsKt.emptyList(), so the default instance never has null messages.
        this(false, 0, (String)null, (List)CollectionsKt.emptyList(), (String)null, (String)null, false, (Long)null);
    }

    public AccountState(boolean signedIn, int unreadCount, String emailHint, List<MailItem> messages, String syncError, String syncMessage, boolean fromCache, Long lastCheckedAt) {
        this.signedIn = signedIn;
        this.unreadCount = unreadCount;
        this.emailHint = emailHint;
        this.messages = messages;
        this.syncError = syncError;
        this.syncMessage = syncMessage;
        this.fromCache = fromCache;
        this.lastCheckedAt = lastCheckedAt;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AccountState)) {
            return false;
        }
        AccountState that = (AccountState) other;
        if (this.signedIn != that.signedIn) {
            return false;
        }
        if (this.unreadCount != that.unreadCount) {
            return false;
        }
        else if (!Intrinsics.areEqual(this.emailHint, that.emailHint)) {
            return false;
        }
        else if (!Intrinsics.areEqual(this.messages, that.messages)) {
            return false;
        }
        else if (!Intrinsics.areEqual(this.syncError, that.syncError)) {
            return false;
        }
        else if (!Intrinsics.areEqual(this.syncMessage, that.syncMessage)) {
            return false;
        }
        else if (this.fromCache != that.fromCache) {
            return false;
        }
        else if (!Intrinsics.areEqual(this.lastCheckedAt, that.lastCheckedAt)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example for the default state: Boolean.hashCode(false) is 1237, and 1237 * 31 + 0 for
        // unreadCount gives 38347 before the next field is mixed in.
        int result = Boolean.hashCode(this.signedIn);
        result = result * 31 + Integer.hashCode(this.unreadCount);
        result = result * 31 + (this.emailHint == null ? 0 : this.emailHint.hashCode());
        // An empty list hashes to 1 under the List contract, so the default empty messages still
        // contribute a fixed value.
        result = result * 31 + this.messages.hashCode();
        result = result * 31 + (this.syncError == null ? 0 : this.syncError.hashCode());
        result = result * 31 + (this.syncMessage == null ? 0 : this.syncMessage.hashCode());
        result = result * 31 + Boolean.hashCode(this.fromCache);
        result = result * 31 + (this.lastCheckedAt == null ? 0 : this.lastCheckedAt.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The prefix is "State(", not the class name, so log output shows State.
        return "State(signedIn=" + this.signedIn + ", unreadCount=" + this.unreadCount + ", emailHint=" + this.emailHint + ", messages=" + this.messages + ", syncError=" + this.syncError + ", syncMessage=" + this.syncMessage + ", fromCache=" + this.fromCache + ", lastCheckedAt=" + this.lastCheckedAt + ")";
    }

}
