/*
 * Sorts near-peer entries by a wrapped comparator, then uses the user-id prefixes "pending:" and
 * "ble:" only among entries that comparator ranks equal. Kotlin's compareValues on the two prefix
 * flags gives the final order.
 */
package app.ui;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

/**
 * The delegate's order always wins. The prefix check below only breaks ties.
 */
public final class PendingLastComparator implements Comparator {

    /**
     * Any comparator works here, but it also receives every element first, so it sets the main
     * order on its own.
     */
    public final Comparator delegate;

    public PendingLastComparator(Comparator comparator) {
        this.delegate = comparator;
    }

    @Override
    public int compare(Object left, Object right) {
        // Elements are cast to NearPeer only on a tie, so the delegate must accept that type
        // too.
        int order = this.delegate.compare(left, right);
        if (order != 0) {
            return order;
        }
        // Tie-break: entries whose key starts with "pending:" or "ble:" go last
        boolean leftTemporary = !StringsKt.startsWith(((NearPeer) left).getUserId(), "pending:", false) ? StringsKt.startsWith(((NearPeer) left).getUserId(), "ble:", false) : true;
        boolean rightTemporary = !StringsKt.startsWith(((NearPeer) right).getUserId(), "pending:", false) ? StringsKt.startsWith(((NearPeer) right).getUserId(), "ble:", false) : true;
        // compareValues orders false before true. A normal peer against a "ble:" peer gives -1, so
        // the normal one sorts first. Two temporary peers, or two normal ones, give 0.
        return ComparisonsKt.compareValues(leftTemporary, rightTemporary);
    }
}
