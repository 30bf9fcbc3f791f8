package app.ui;

import java.util.Comparator;

/**
 * Same order as CreatedAtAscComparator: NearMessage by createdAt. Other types throw
 * ClassCastException.
 */
public final class CreatedAtOrderComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
        return b3.s_2.p(((NearMessage) left).createdAt, ((NearMessage) right).createdAt);
    }
}
