/*
 * Sorts messages by creation time, earliest first. Equal times compare as 0, so a stable sort
 * keeps their existing order.
 */
package app.ui;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

/**
 * Orders NearMessage values by createdAt. Any other type throws ClassCastException.
 */
public final class MessageTimeComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((NearMessage) first).createdAt, ((NearMessage) second).createdAt);
    }
}
