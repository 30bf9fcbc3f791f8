package app.ui;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

/**
 * Same order as CreatedAtAscComparator: NearMessage by createdAt. Other types throw
 * ClassCastException.
 */
public final class CreatedAtOrderComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
        return ComparisonsKt.compareValues(((NearMessage) left).createdAt, ((NearMessage) right).createdAt);
    }
}
