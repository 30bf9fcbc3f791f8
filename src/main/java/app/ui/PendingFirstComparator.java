package app.ui;

import java.util.Comparator;

/**
 * The delegate's order always wins. The prefix check below only breaks ties.
 */
public final class PendingFirstComparator implements Comparator {

    public final Comparator delegate;

    public PendingFirstComparator(Comparator comparator) {
        this.delegate = comparator;
    }

    @Override
    public int compare(Object left, Object right) {
        // Elements are cast to NearPeer only on a tie, so the delegate must accept that type
        // too.
        int iCompare = this.delegate.compare(left, right);
        if (iCompare != 0) {
            return iCompare;
        }
        // Tie-break: entries whose key starts with "pending:" or "ble:" go last
        boolean zPendingB = !v3.m_2.P0(((NearPeer) left).getUserId(), "pending:", false) ? v3.m_2.P0(((NearPeer) left).getUserId(), "ble:", false) : true;
        boolean zPendingA = !v3.m_2.P0(((NearPeer) right).getUserId(), "pending:", false) ? v3.m_2.P0(((NearPeer) right).getUserId(), "ble:", false) : true;
        return b3.s_2.p(zPendingB, zPendingA);
    }
}
