package b3;

import java.io.Closeable;
import java.io.File;

import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/** Obfuscated name under which the tree calls kotlin-stdlib statics (Intrinsics, CloseableKt, FilesKt, MapsKt, ...); each member hands on. */
public final class s_2 {
    private s_2() {}

    public static boolean c(Object a, Object b) { return Intrinsics.areEqual(a, b); }
    public static void i(Object value) { Intrinsics.checkNotNull(value); }
    public static void k(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }
    public static void l(Object value, String paramName) { Intrinsics.checkNotNullParameter(value, paramName); }
    public static void m(Closeable closeable, Throwable cause) { CloseableKt.closeFinally(closeable, cause); }
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int p(Comparable a, Comparable b) { return ComparisonsKt.compareValues(a, b); }
    public static int L(int expectedSize) { return MapsKt.mapCapacity(expectedSize); }
    public static byte[] P(File file) { return FilesKt.readBytes(file); }
    public static String R(File file) { return FilesKt.readText(file, Charsets.UTF_8); }
    public static void Z(String propertyName) { Intrinsics.throwUninitializedPropertyAccessException(propertyName); }
    public static void g0(File file, byte[] data) { FilesKt.writeBytes(file, data); }
    public static void h0(File file, String text) { FilesKt.writeText(file, text, Charsets.UTF_8); }
}
