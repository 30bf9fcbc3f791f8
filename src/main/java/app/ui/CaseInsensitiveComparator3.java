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
        PeerInfo peerInfo = (PeerInfo) a;
        // Locale.ROOT keeps the lowercasing the same on every device whatever its language.
        Locale locale = Locale.ROOT;
        String nameA = peerInfo.name;
        String compareTo = nameA.toLowerCase(locale);
        common.Checks.checkNotNullExpressionValue(compareTo, "toLowerCase(...)");
        String nameB = ((PeerInfo) b).name;
        String compareTo2 = nameB.toLowerCase(locale);
        common.Checks.checkNotNullExpressionValue(compareTo2, "toLowerCase(...)");
        return common.Checks.compareValues(compareTo, compareTo2);
    }
}
