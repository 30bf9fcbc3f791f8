package text;

import kotlin.text.StringsKt;

/** Invented name of kotlin.text.StringsKt.take, called with the count first. */
public final class StringTruncator {
    private StringTruncator() {}

    public static String take(int n, String text) { return StringsKt.take(text, n); }
    public static String truncate(int n, String text) { return StringsKt.take(text, n); }
}
