package stdlib;

import java.util.List;

/** Hand-ons to kotlin-stdlib for ChatFragment. */
public final class IterableUtils {
    private IterableUtils() {
    }

    public static int sizeOrDefault(Iterable items) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, 10);
    }

    public static List asList(Object[] array) {
        return kotlin.collections.ArraysKt.asList(array);
    }
}
