/*
 * Compares two NearPeer values by display name alone, ignoring case, for sorting peer lists.
 */
package app.ui;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders peers by lowercased name. Names that differ only in case compare equal. Names must not be
 * null.
 */
public final class PeerNameComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        NearPeer peerA = (NearPeer) a;
        // Locale.ROOT keeps the lowercasing the same on every device whatever its language.
        Locale locale = Locale.ROOT;
        String nameA = peerA.getDisplayName();
        String lowerA = nameA.toLowerCase(locale);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerA, "toLowerCase(...)");
        String nameB = ((NearPeer) b).getDisplayName();
        String lowerB = nameB.toLowerCase(locale);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerB, "toLowerCase(...)");
        // compareValues falls back to String.compareTo, which orders by UTF-16 code unit. "alice"
        // comes before "bob". "Émile" comes after "zoe", because É lowercases to é, which sorts
        // after z.
        return kotlin.comparisons.ComparisonsKt.compareValues(lowerA, lowerB);
    }
}
