package runtime;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

/** Invented name of kotlin.jvm.internal.Intrinsics (and FilesKt.readBytes); each member hands on. */
public final class RuntimeChecks {
    private RuntimeChecks() {}

    public static void checkNotNullParameter(Object value, String paramName) { Intrinsics.checkNotNullParameter(value, paramName); }
    public static void checkNotNullExpressionValue(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }
    public static void checkNotNull(Object value) { Intrinsics.checkNotNull(value); }
    public static boolean areEqual(Object a, Object b) { return Intrinsics.areEqual(a, b); }
    public static void throwUninitializedPropertyAccessException(String propertyName) { Intrinsics.throwUninitializedPropertyAccessException(propertyName); }
    public static byte[] readFileBytes(File file) { return FilesKt.readBytes(file); }
}
