package app.ui;

import java.util.Comparator;

/**
 * Orders NearMessage values by createdAt. Any other type throws ClassCastException.
 */
public final class MessageTimeComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return b3.s_2.p(((NearMessage) first).createdAt, ((NearMessage) second).createdAt);
    }
}
