package text;

import kotlin.text.StringsKt;

/** Invented name of kotlin.text.StringsKt; each member hands on (removeSuffix/stripPrefix/substringAfter take the affix first). */
public final class StringUtils {
    private StringUtils() {}

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) { return StringsKt.contains(text, other, ignoreCase); }
    public static boolean containsChar(CharSequence text, char c) { return StringsKt.contains(text, c, false); }
    public static boolean isBlank(CharSequence text) { return StringsKt.isBlank(text); }
    public static boolean startsWith(String text, String prefix, boolean ignoreCase) { return StringsKt.startsWith(text, prefix, ignoreCase); }
    public static String removeSuffix(CharSequence suffix, String text) { return StringsKt.removeSuffix(text, suffix); }
    public static String stripPrefix(CharSequence prefix, String text) { return StringsKt.removePrefix(text, prefix); }
    /** Called as substringAfter(prefix, text) on texts known to start with prefix: removePrefix. */
    public static String substringAfter(CharSequence prefix, String text) { return StringsKt.removePrefix(text, prefix); }
    public static String substringAfterLast(String text, char delimiter, String missing) { return StringsKt.substringAfterLast(text, delimiter, missing); }
    public static String substringBefore(String text, char delimiter, String missing) { return StringsKt.substringBefore(text, delimiter, missing); }
    public static CharSequence trim(CharSequence text) { return StringsKt.trim(text); }
    public static String trimChar(String text, char... chars) { return StringsKt.trim(text, chars); }
    public static String trimEnd(String text, char... chars) { return StringsKt.trimEnd(text, chars); }
}
