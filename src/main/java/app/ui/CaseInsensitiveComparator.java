package app.ui;

import java.util.Comparator;
import java.util.Locale;

public final class CaseInsensitiveComparator implements Comparator {
    public final Comparator delegate;

    public CaseInsensitiveComparator(Comparator delegate) {
        this.delegate = delegate;
    }

    /** Name order only: with no delegate every pair ties first. */
    public CaseInsensitiveComparator() {
        this((a, b) -> 0);
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Ties from the delegate are broken by name, lower-cased with Locale.ROOT, so the order
        // does not depend on the device language. Both arguments must be NearPeer.
        int compare = this.delegate.compare(obj, obj2);
        if (compare == 0) {
            String lowerCase = ((NearPeer) obj).getDisplayName().toLowerCase(Locale.ROOT);
            b3.s_2.k(lowerCase, "toLowerCase(...)");
            String lowerCase2 = ((NearPeer) obj2).getDisplayName().toLowerCase(Locale.ROOT);
            b3.s_2.k(lowerCase2, "toLowerCase(...)");
            compare = b3.s_2.p(lowerCase, lowerCase2);
        }
        return compare;
    }
}
