package stdlib;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Hand-ons to kotlin.collections.CollectionsKt for ChatFragment. */
public final class CollectionsKt {
    private CollectionsKt() {
    }

    /** joinToString$default: mask bits 2/4 default prefix/postfix to "", bit 16 the transform to none. */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return kotlin.collections.CollectionsKt.joinToString(items, separator, prefix == null ? "" : prefix, postfix == null ? "" : postfix, -1, "...", transform);
    }

    public static List toList(Iterable items) {
        return kotlin.collections.CollectionsKt.toList(items);
    }

    public static List take(Iterable items, int n) {
        return kotlin.collections.CollectionsKt.take(items, n);
    }

    public static List distinct(Iterable items) {
        return kotlin.collections.CollectionsKt.distinct(items);
    }
}
