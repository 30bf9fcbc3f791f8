package stdlib;

import java.util.Locale;

/** Hand-ons to kotlin-stdlib for ChatFragment (the only user of package stdlib). */
public final class CoreUtils {
    private CoreUtils() {
    }

    public static boolean areEqual(Object a, Object b) {
        return kotlin.jvm.internal.Intrinsics.areEqual(a, b);
    }

    public static String titlecase(char c, Locale locale) {
        return kotlin.text.CharsKt.titlecase(c, locale);
    }

    /** Power-of-two inSampleSize so the longest side is at most req (the avatar row's loop). */
    public static int sampleSize(int width, int height, int req) {
        int longest = Math.max(width, height);
        int sample = 1;
        if (req > 0) {
            while (longest / sample > req) {
                sample *= 2;
            }
        }
        return Math.max(sample, 1);
    }
}
