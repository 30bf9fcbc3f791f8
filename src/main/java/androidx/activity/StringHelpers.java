package androidx.activity;

import java.util.Objects;

/** R8-outlined helpers of the app's data classes (hash step, toString end, concatenation); no library equivalent. */
public final class StringHelpers {
    private StringHelpers() {}

    public static int hashStep(Object field, int hash, int multiplier) { return (hash + Objects.hashCode(field)) * multiplier; }
    public static String finish(StringBuilder sb, Object value, String end) { return sb.append(value).append(end).toString(); }
    public static String concat(String a, Object b) { return a + b; }
}
