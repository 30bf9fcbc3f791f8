package app.ui;

import java.util.Comparator;

/**
 * Orders StationItem values by createdAt. Any other type throws ClassCastException.
 */
public final class StationComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        return b3.s_2.p(((StationItem) obj).createdAt, ((StationItem) obj2).createdAt);
    }
}
