/*
 * Called with a packet id and the entry currently held for it, and returns the entry to keep. A
 * null entry, or one whose count differs from the one given here, is replaced by an empty
 * assembly.
 */
package app.ui;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps an existing assembly whose totalChunks equals the expected count. Otherwise it starts a fresh one with
 * an empty concurrent map, so a changed count (4 to 5, say) drops the chunks already held.
 */
public final class ChunkBufferFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final int totalChunks;

    public ChunkBufferFactory(int totalChunks) {
        super(2);
        this.totalChunks = totalChunks;
    }

    @Override
    public final Object invoke(Object id, Object existing) {
        String packetId = (String) id;
        PendingChatChunk entry = (PendingChatChunk) existing;
        // The packet id is only null-checked and plays no other part in the result.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(packetId, "<anonymous parameter 0>");
        if (entry != null && entry.totalChunks == totalChunks) {
            return entry;
        }
        return new PendingChatChunk(totalChunks, new ConcurrentHashMap(), 0L, 0, null, 28, null);
    }
}
