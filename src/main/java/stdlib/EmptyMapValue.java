package stdlib;

import java.util.Map;

/** Kotlin's emptyMap() for ChatFragment. */
public final class EmptyMapValue {
    public static final Map INSTANCE = kotlin.collections.MapsKt.emptyMap();

    private EmptyMapValue() {
    }
}
