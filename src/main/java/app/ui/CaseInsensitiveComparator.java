package app.ui;

import java.util.Comparator;
import java.util.Locale;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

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
    public final int compare(Object a, Object b) {
        // Ties from the delegate are broken by name, lower-cased with Locale.ROOT, so the order
        // does not depend on the device language. Both arguments must be NearPeer.
        int compare = this.delegate.compare(a, b);
        if (compare == 0) {
            String lowerA = ((NearPeer) a).getDisplayName().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerA, "toLowerCase(...)");
            String lowerB = ((NearPeer) b).getDisplayName().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerB, "toLowerCase(...)");
            compare = ComparisonsKt.compareValues(lowerA, lowerB);
        }
        return compare;
    }
}
