package app.ui;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps an existing assembly whose totalChunks equals siteId. Otherwise it starts a fresh one with
 * an empty concurrent map, so a changed count (4 to 5, say) drops the chunks already held.
 */
public final class ChunkBufferFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final int siteId;

    public ChunkBufferFactory(int siteId) {
        super(2);
        this.siteId = siteId;
    }

    @Override
    public final Object invoke(Object slug, Object existing) {
        String slugStr = (String) slug;
        PendingChatChunk entry = (PendingChatChunk) existing;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(slugStr, "<anonymous parameter 0>");
        if (entry != null && entry.totalChunks == siteId) {
            return entry;
        }
        return new PendingChatChunk(siteId, new ConcurrentHashMap(), 0L, 0, null, 28, null);
    }
}
