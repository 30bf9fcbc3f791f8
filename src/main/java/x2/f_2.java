package x2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.ByteStreamsKt;

/** Obfuscated name under which the tree calls kotlin-stdlib statics (ByteStreamsKt, ResultKt, CollectionsKt, SetsKt). */
public final class f_2 {
    private f_2() {}

    public static long v(InputStream input, OutputStream output, int bufferSize) { return ByteStreamsKt.copyTo(input, output, bufferSize); }
    public static Object B(Throwable exception) { return ResultKt.createFailure(exception); }
    public static <T> List<T> f0(T element) { return CollectionsKt.listOf(element); }
    @SafeVarargs
    public static <T> List<T> g0(T... elements) { return CollectionsKt.listOf(elements); }
    public static byte[] p0(InputStream input) { return ByteStreamsKt.readBytes(input); }
    @SafeVarargs
    public static <T> Set<T> N0(T... elements) { return SetsKt.setOf(elements); }
    public static void U0() { CollectionsKt.throwIndexOverflow(); }
}
