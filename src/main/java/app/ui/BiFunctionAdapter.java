package app.ui;

import kotlin.jvm.functions.Function2;

import java.util.function.BiFunction;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a ChunkBufferFactory to BiFunction. The result is cast to PendingChatChunk, so any other
 * return type fails in apply.
 */
public final class BiFunctionAdapter implements BiFunction {
    public final Function2 function;

    public BiFunctionAdapter(ChunkBufferFactory factory) {
        this.function = factory;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object id, Object existing) {
        Function2 function = this.function;
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        return (PendingChatChunk) function.invoke(id, existing);
    }
}
