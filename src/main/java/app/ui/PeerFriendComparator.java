/*
 * Lets peer lists be sorted by friend status. The status is looked up live in the activity's
 * NearStore, with two lookups per comparison.
 */
package app.ui;

import com.nordevex.baobab.MainActivity;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Orders NearPeer items by isFriend on their userId. activity.nearStore is read again for every
 * comparison.
 */
public final class PeerFriendComparator implements Comparator {

    public final MainActivity activity;

    public PeerFriendComparator(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public int compare(Object left, Object right) {
        NearStore nearStore = this.activity.nearStore;
        if (nearStore != null) {
            Boolean leftIsFriend = nearStore.isFriend(((NearPeer) left).getUserId());
            MainActivity mainActivity = this.activity;
            NearStore rightStore = mainActivity.nearStore;
            if (rightStore != null) {
                Boolean rightIsFriend = rightStore.isFriend(((NearPeer) right).getUserId());
                // compareValues orders false before true, so an ascending sort lists non-friends
                // first and friends last. A null flag sorts before both.
                return ComparisonsKt.compareValues(leftIsFriend, rightIsFriend);
            }
            // Reached only when nearStore is null. The sort then aborts with an exception instead
            // of returning an order.
            Intrinsics.throwUninitializedPropertyAccessException("nearStore");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("nearStore");
        throw null;
    }
}
