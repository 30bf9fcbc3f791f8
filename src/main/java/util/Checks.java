package util;

import java.io.File;
import java.nio.charset.Charset;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

/** Invented name of kotlin.jvm.internal.Intrinsics (and FilesKt.readText); each member hands on. */
public final class Checks {
    private Checks() {}

    public static void checkParameter(Object value, String paramName) { Intrinsics.checkNotNullParameter(value, paramName); }
    public static void checkExpression(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }
    public static boolean equal(Object a, Object b) { return Intrinsics.areEqual(a, b); }
    public static void throwUninitialized(String propertyName) { Intrinsics.throwUninitializedPropertyAccessException(propertyName); }
    public static String readFile(File file, Charset charset) { return FilesKt.readText(file, charset); }
}
