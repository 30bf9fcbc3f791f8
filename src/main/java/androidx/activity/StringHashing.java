package androidx.activity;

import java.util.Objects;

/** R8-outlined data-class hash step; no library equivalent. */
public final class StringHashing {
    private StringHashing() {}

    public static int hashStep(Object field, int hash, int multiplier) { return (hash + Objects.hashCode(field)) * multiplier; }
}
