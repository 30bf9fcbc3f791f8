// Stands in for an unidentified fragment-internal list entry of StateHolder kind 4; its pending.isPending() reports pending work.
package androidx.fragment.app;

public final class PendingEntry {
    public final Pending pending;

    public PendingEntry(Pending pending) {
        this.pending = pending;
    }

    public interface Pending {
        boolean isPending();
    }
}
