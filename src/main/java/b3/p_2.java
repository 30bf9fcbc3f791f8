package b3;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Obfuscated name of kotlin-stdlib's EmptyList (emptyList()). */
public final class p_2 {
    private p_2() {}

    @SuppressWarnings("rawtypes")
    public static final List b = CollectionsKt.emptyList();
}
