package base;

import java.util.List;
import java.util.Set;

/** Hand-ons to kotlin-stdlib for ChatFragment (the only user of package base). */
public final class AppUtils {
    private AppUtils() {
    }

    public static List listOf(Object[] items) {
        return kotlin.collections.CollectionsKt.listOf(items);
    }

    public static Set setOf(Object[] items) {
        return kotlin.collections.SetsKt.setOf(items);
    }

    /** kotlin.ResultKt.createFailure: the Result.Failure value for a caught throwable. */
    public static Object failure(Throwable error) {
        return kotlin.ResultKt.createFailure(error);
    }
}
