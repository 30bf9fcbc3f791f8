// Hands on to kotlin-stdlib (kotlin.text.StringsKt) under the name PayloadRouter calls.
package v3;

import kotlin.text.StringsKt;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(CharSequence s) {
        return StringsKt.isBlank(s);
    }
}
