/*
 * Holds an immutable operation outcome: a success flag, a message and a count. equals compares the
 * three fields and hashCode mixes them with 31. The message must be non-null before hashing,
 * because hashCode dereferences it.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class OperationResult {

    public final boolean ok;
    public final String message;
    public final int count;

    public OperationResult(boolean ok, String message, int count) {
        this.ok = ok;
        this.message = message;
        this.count = count;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OperationResult)) {
            return false;
        }
        OperationResult that = (OperationResult) other;
        if (this.ok != that.ok) {
            return false;
        }
        else if (!Intrinsics.areEqual(this.message, that.message)) {
            return false;
        }
        else if (this.count != that.count) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = Boolean.hashCode(this.ok);
        // Example: ok=true, message "x" and count 0 give 1231 * 31 + 120 = 38281, then 38281 * 31
        // + 0 = 1186711.
        result = result * 31 + this.message.hashCode();
        result = result * 31 + Integer.hashCode(this.count);
        return result;
    }

    @Override
    public String toString() {
        // The prefix is "Result(", not the class name.
        return "Result(ok=" + this.ok + ", message=" + this.message + ", count=" + this.count + ")";
    }
}
