/*
 * Immutable value pairing a success flag and a non-null message with a count, with equality,
 * hashing and text built from all three fields. Two extra constructors let callers leave out the
 * count, which then becomes 0.
 */
package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ActionResult {
    public final boolean ok;
    public final String message;
    public final int count;

    public ActionResult(boolean ok, String message, int count) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.ok = ok;
        this.message = message;
        this.count = count;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActionResult)) {
            return false;
        }
        ActionResult other = (ActionResult) obj;
        if (this.ok != other.ok) {
            return false;
        }
        if (Intrinsics.areEqual(this.message, other.message)) {
            return this.count == other.count;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the order ok, message, count, each step multiplying by 31, so
        // equal objects hash alike; for example ok=false, null-free message hash m, count 2 gives
        // (1237*31 + m)*31 + 2.
        return Integer.hashCode(this.count) + (Boolean.hashCode(this.ok) * 31 + Objects.hashCode(this.message)) * 31;
    }

    @Override
    public final String toString() {
        // The text form starts with "Result(" rather than the class name, so logs show that
        // prefix.
        return "Result(ok=" + this.ok + ", message=" + this.message + ", count=" + this.count + ")";
    }

    // Default-argument bridge: bit 4 of the mask means "count" was omitted.
    public ActionResult(boolean ok, String message, int count, int mask, DefaultConstructorMarker defaultsMarker) {
        // With mask 4 any passed count is dropped for 0; with mask 0 the given count is kept.
        this(ok, message, (mask & 4) != 0 ? 0 : count);
    }

    // Kotlin callers pass only ok and message; count defaults to 0.
    public ActionResult(boolean ok, String message) {
        this(ok, message, 0);
    }
}
