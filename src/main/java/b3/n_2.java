package b3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Obfuscated name of kotlin-stdlib's CollectionsKt (take, toList, toMutableList, toSet, distinct, getOrNull, joinToString, plus, sortedWith). */
public final class n_2 {
    private n_2() {}

    public static <T> List<T> r1(Iterable<? extends T> iterable) { return CollectionsKt.distinct(iterable); }
    public static <T> T u1(List<? extends T> list, int index) { return CollectionsKt.getOrNull(list, index); }
    /** joinToString; null prefix/postfix/transform take the defaults (the mask says which were defaulted). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static String x1(Iterable<?> iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaultMask) { return CollectionsKt.joinToString(iterable, separator == null ? ", " : separator, prefix == null ? "" : prefix, postfix == null ? "" : postfix, -1, "...", transform); }
    /** plus(Collection, Iterable): the stdlib builds an ArrayList, which callers keep as such. */
    public static <T> ArrayList<T> y1(Collection<? extends T> collection, Iterable<? extends T> elements) { return (ArrayList<T>) CollectionsKt.plus(collection, elements); }
    public static <T> List<T> z1(Iterable<? extends T> iterable, Comparator<? super T> comparator) { return CollectionsKt.sortedWith(iterable, comparator); }
    public static <T> List<T> A1(Iterable<? extends T> iterable, int n) { return CollectionsKt.take(iterable, n); }
    public static <T> List<T> C1(Iterable<? extends T> iterable) { return CollectionsKt.toList(iterable); }
    /** toMutableList: the stdlib builds an ArrayList, which callers keep as such. */
    public static <T> ArrayList<T> D1(Iterable<? extends T> iterable) { return (ArrayList<T>) CollectionsKt.toMutableList(iterable); }
    public static <T> Set<T> E1(Iterable<? extends T> iterable) { return CollectionsKt.toSet(iterable); }
}
