/*
 * Pairs a byte payload with an optional target key and gives it value-style equals, hashCode and
 * toString.
 */
package app.ui;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds a byte payload together with the key it is meant for. Only bytes is passed through
 * Intrinsics.checkNotNullParameter in the constructor, and targetKey may be null.
 */
public final class QueuedBleWrite {
    /**
     * Stored by reference, not copied, so later writes to the caller's array also change this
     * payload.
     */
    public final byte[] bytes;
    public final String targetKey;

    public QueuedBleWrite(byte[] bytes, String targetKey) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        this.bytes = bytes;
        this.targetKey = targetKey;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QueuedBleWrite)) {
            return false;
        }
        QueuedBleWrite queuedBleWrite = (QueuedBleWrite) obj;
        if (!Intrinsics.areEqual(this.bytes, queuedBleWrite.bytes)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.targetKey, queuedBleWrite.targetKey)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes the array's contents through Arrays.hashCode, then folds in the key hash, with a
        // null key adding 0.
        int hashCode = Arrays.hashCode(this.bytes) * 31;
        String key = this.targetKey;
        return hashCode + (key == null ? 0 : key.hashCode());
    }

    @Override
    public final String toString() {
        // Prints every byte as a signed value, e.g. [1, -2, 3], so long payloads give long
        // strings.
        return "QueuedBleWrite(bytes=" + Arrays.toString(this.bytes) + ", targetKey=" + this.targetKey + ")";
    }
}
