package b3;

import kotlin.collections.CollectionsKt;

/** Obfuscated name of kotlin-stdlib's CollectionsKt (collectionSizeOrDefault). */
public final class j_2 {
    private j_2() {}

    public static int l1(Iterable<?> iterable) { return CollectionsKt.collectionSizeOrDefault(iterable, 10); }
}
