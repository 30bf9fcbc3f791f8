package androidx.activity;

import java.util.Objects;

/** R8-outlined helpers of the app's data classes (hash step, string concatenation); no library equivalent. */
public final class n_2 {
    private n_2() {}

    /** One data-class hash step: (hash + field.hashCode()) * multiplier. */
    public static int e(Object field, int hash, int multiplier) { return (hash + Objects.hashCode(field)) * multiplier; }
    public static String g(String a, int b, String c) { return a + b + c; }
    public static String h(String a, Object b) { return a + b; }
    public static String i(String a, Object b, String c) { return a + b + c; }
    public static String j(StringBuilder sb, Object value, String end) { return sb.append(value).append(end).toString(); }
    /** API-level outline marker; does nothing. */
    public static void l() { }
    public static String p(String a, Object b) { return a + b; }
}
