package androidx.activity;

import java.util.Objects;

/** R8-outlined data-class hash step; no library equivalent. */
public final class HashUtils {
    private HashUtils() {}

    public static int combine(Object field, int hash, int multiplier) { return (hash + Objects.hashCode(field)) * multiplier; }
}
