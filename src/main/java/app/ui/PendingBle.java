/*
 * Pairs a NearMessage with an attempt count as a value class. Equality, hashing and toString all
 * cover both fields.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class PendingBle {
    /**
     * Fixed for the life of the entry; only the attempt count can change.
     */
    public final NearMessage msg;
    /**
     * Mutable yet part of equals and hashCode, so changing it while the instance sits in a hash
     * set or map key loses it.
     */
    public int attempts;

    public PendingBle(NearMessage msg, int attempts) {
        // Throws on null, so msg is never null; hashCode relies on this.
        Intrinsics.checkNotNullParameter(msg, "msg");
        this.msg = msg;
        this.attempts = attempts;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PendingBle)) {
            return false;
        }
        PendingBle that = (PendingBle)other;
        if (!Intrinsics.areEqual(this.msg, that.msg)) {
            return false;
        }
        // The same message with a different count is a different entry. For example, counts 1 and
        // 2 are unequal.
        return this.attempts == that.attempts;
    }

    @Override
    public int hashCode() {
        // For example, msg hash 2 and 3 attempts give 2*31+3 = 65.
        return this.msg.hashCode() * 31 + Integer.hashCode(this.attempts);
    }

    /**
     * The output looks like PendingBle(msg=..., attempts=3), with the message shown through its
     * own toString.
     */
    @Override
    public String toString() {
        NearMessage message = this.msg;
        int attemptCount = this.attempts;
        StringBuilder builder = new StringBuilder();
        builder.append("PendingBle(msg=");
        builder.append(message);
        builder.append(", attempts=");
        builder.append(attemptCount);
        builder.append(')');
        return builder.toString();
    }
}
