package runtime;

/** Invented package for kotlin.jvm.internal.Intrinsics; each member hands on. */
public final class Intrinsics {
    private Intrinsics() {}

    public static void checkNotNullParameter(Object value, String paramName) { kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, paramName); }
    public static void checkNotNullExpressionValue(Object value, String expression) { kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression); }
    public static void checkNotNull(Object value) { kotlin.jvm.internal.Intrinsics.checkNotNull(value); }
    public static boolean areEqual(Object a, Object b) { return kotlin.jvm.internal.Intrinsics.areEqual(a, b); }
    public static void throwUninitializedPropertyAccessException(String propertyName) { kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException(propertyName); }
}
