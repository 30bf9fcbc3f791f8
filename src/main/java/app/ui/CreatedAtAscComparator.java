/*
 * Orders NearMessage items by createdAt, oldest first. Any other element type fails with
 * ClassCastException.
 */
package app.ui;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class CreatedAtAscComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
        return ComparisonsKt.compareValues(((NearMessage) left).createdAt, ((NearMessage) right).createdAt);
    }
}
