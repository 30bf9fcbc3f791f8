package stdlib;

import java.util.List;

/** Kotlin's emptyList() for ChatFragment. */
public final class EmptyListValue {
    public static final List INSTANCE = kotlin.collections.CollectionsKt.emptyList();

    private EmptyListValue() {
    }
}
