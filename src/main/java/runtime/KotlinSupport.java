package runtime;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/** Invented name of kotlin.jvm.internal.Intrinsics (and FilesKt.writeText); each member hands on. */
public final class KotlinSupport {
    private KotlinSupport() {}

    public static void checkParameterNotNull(Object value, String paramName) { Intrinsics.checkNotNullParameter(value, paramName); }
    public static boolean areEqual(Object a, Object b) { return Intrinsics.areEqual(a, b); }
    public static void throwUninitialized(String propertyName) { Intrinsics.throwUninitializedPropertyAccessException(propertyName); }
    public static void writeText(File file, String text) { FilesKt.writeText(file, text, Charsets.UTF_8); }
}
