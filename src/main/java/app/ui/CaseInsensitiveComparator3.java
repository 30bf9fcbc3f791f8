package app.ui;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders peers by lowercased name. Names that differ only in case compare equal. Names must not be
 * null.
 */
public final class CaseInsensitiveComparator3 implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        NearPeer peerInfo = (NearPeer) a;
        // Locale.ROOT keeps the lowercasing the same on every device whatever its language.
        Locale locale = Locale.ROOT;
        String nameA = peerInfo.getDisplayName();
        String compareTo = nameA.toLowerCase(locale);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compareTo, "toLowerCase(...)");
        String nameB = ((NearPeer) b).getDisplayName();
        String compareTo2 = nameB.toLowerCase(locale);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compareTo2, "toLowerCase(...)");
        return kotlin.comparisons.ComparisonsKt.compareValues(compareTo, compareTo2);
    }
}
