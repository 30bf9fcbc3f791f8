package app.ui;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

/**
 * Orders StationItem values by createdAt. Any other type throws ClassCastException.
 */
public final class StationComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        return ComparisonsKt.compareValues(((NearMessage) obj).createdAt, ((NearMessage) obj2).createdAt);
    }
}
