package v3;

import java.util.List;

import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

/** Obfuscated name of kotlin-stdlib's StringsKt; each member hands on (I0/J0 take the prefix/suffix first). */
public final class m_2 {
    private m_2() {}

    public static boolean r0(CharSequence text, CharSequence other, boolean ignoreCase) { return StringsKt.contains(text, other, ignoreCase); }
    public static boolean t0(String text, String suffix, boolean ignoreCase) { return StringsKt.endsWith(text, suffix, ignoreCase); }
    public static boolean C0(CharSequence text) { return StringsKt.isBlank(text); }
    public static String I0(CharSequence prefix, String text) { return StringsKt.removePrefix(text, prefix); }
    public static String J0(CharSequence suffix, String text) { return StringsKt.removeSuffix(text, suffix); }
    public static String K0(String text, String oldValue, String newValue) { return StringsKt.replace(text, oldValue, newValue, false); }
    public static List<String> N0(CharSequence text, char... delimiters) { return StringsKt.split(text, delimiters, false, 0); }
    public static boolean P0(String text, String prefix, boolean ignoreCase) { return StringsKt.startsWith(text, prefix, ignoreCase); }
    public static String Q0(CharSequence text, IntRange range) { return StringsKt.substring(text, range); }
    public static String R0(String text, char delimiter, String missing) { return StringsKt.substringAfter(text, delimiter, missing); }
    public static String S0(String text, String delimiter) { return StringsKt.substringAfter(text, delimiter, text); }
    public static String T0(String text, char delimiter, String missing) { return StringsKt.substringAfterLast(text, delimiter, missing); }
    public static String W0(String text, char delimiter) { return StringsKt.substringBeforeLast(text, delimiter, text); }
    public static CharSequence X0(CharSequence text) { return StringsKt.trim(text); }
    public static String Y0(String text, char... chars) { return StringsKt.trim(text, chars); }
    public static String Z0(String text, char... chars) { return StringsKt.trimEnd(text, chars); }
    public static String a1(String text, char... chars) { return StringsKt.trimStart(text, chars); }
}
