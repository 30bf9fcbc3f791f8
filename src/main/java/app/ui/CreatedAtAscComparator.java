package app.ui;

import java.util.Comparator;

/**
 * Orders NearMessage items by createdAt. Any other element type throws ClassCastException.
 */
public final class CreatedAtAscComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
        return b3.s_2.p(((NearMessage) left).createdAt, ((NearMessage) right).createdAt);
    }
}
