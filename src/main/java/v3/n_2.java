package v3;

import kotlin.text.StringsKt;

/** Obfuscated name of kotlin-stdlib's StringsKt (take), called with the count first. */
public final class n_2 {
    private n_2() {}

    public static String c1(int n, String text) { return StringsKt.take(text, n); }
}
