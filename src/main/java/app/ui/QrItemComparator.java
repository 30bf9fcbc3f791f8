package app.ui;

import java.util.Comparator;

public final class QrItemComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // The arguments are swapped so that the newest createdAt sorts first.
        return b3.s_2.p(((ChatItem) second).createdAt, ((ChatItem) first).createdAt);
    }
}
