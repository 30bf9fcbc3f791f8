package app.ui;

import java.util.Comparator;

/**
 * Orders StationItem values by createdAt. Any other type throws ClassCastException.
 */
public final class StationComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        return b3.s_2.p(((NearMessage) obj).createdAt, ((NearMessage) obj2).createdAt);
    }
}
