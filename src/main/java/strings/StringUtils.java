package strings;

import kotlin.text.StringsKt;

/** Invented name of kotlin.text.StringsKt; each member hands on. */
public final class StringUtils {
    private StringUtils() {}

    public static boolean isBlank(CharSequence text) { return StringsKt.isBlank(text); }
    public static boolean startsWith(String text, String prefix, boolean ignoreCase) { return StringsKt.startsWith(text, prefix, ignoreCase); }
}
