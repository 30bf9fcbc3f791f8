package app.ui;

import kotlin.jvm.functions.Function2;

import java.util.function.BiFunction;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a ProfileCallback to BiFunction. The result is cast to PendingChatChunk, so any other
 * return type fails in apply.
 */
public final class BiFunctionAdapter implements BiFunction {
    public final Function2 function;

    public BiFunctionAdapter(CacheEntryFactory cacheEntryFactory) {
        this.function = cacheEntryFactory;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        Function2 profileCallback = this.function;
        Intrinsics.checkNotNullParameter(profileCallback, "$tmp0");
        return (PendingChatChunk) profileCallback.invoke(obj, obj2);
    }
}
