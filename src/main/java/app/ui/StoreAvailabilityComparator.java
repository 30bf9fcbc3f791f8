package app.ui;

import com.nordevex.baobab.MainActivity;

import java.util.Comparator;

/**
 * Orders NearPeer items by isFriend on their key b. activity.nearStore is read again for every
 * comparison.
 */
public final class StoreAvailabilityComparator implements Comparator {

    public final MainActivity activity;

    public StoreAvailabilityComparator(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public int compare(Object left, Object right) {
        NearStore nearStore = this.activity.nearStore;
        if (nearStore != null) {
            Boolean boolIsFriend = nearStore.isFriend(((NearPeer) left).getUserId());
            MainActivity mainActivity = this.activity;
            NearStore nearStore_1 = mainActivity.nearStore;
            if (nearStore_1 != null) {
                Boolean boolIsFriend_2 = nearStore_1.isFriend(((NearPeer) right).getUserId());
                return b3.s_2.p(boolIsFriend, boolIsFriend_2);
            }
            // Reached only when nearStore is null. The sort then aborts with an exception instead
            // of returning an order.
            b3.s_2.Z("nearStore");
            throw null;
        }
        b3.s_2.Z("nearStore");
        throw null;
    }
}
