package app.ui;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class QrItemComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // The arguments are swapped so that the newest createdAt sorts first.
        return ComparisonsKt.compareValues(((ChatItem) second).createdAt, ((ChatItem) first).createdAt);
    }
}
