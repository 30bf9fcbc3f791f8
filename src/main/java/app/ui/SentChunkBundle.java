package app.ui;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds a set of wrapper byte arrays and the key they are meant for. Only wrappers is passed
 * through Intrinsics.checkNotNullParameter in the constructor, and targetKey may be null.
 */
public final class SentChunkBundle {
    public final String targetKey;
    public final byte[][] wrappers;

    public SentChunkBundle(byte[][] wrappers, String targetKey) {
        Intrinsics.checkNotNullParameter(wrappers, "wrappers");
        this.wrappers = wrappers;
        this.targetKey = targetKey;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SentChunkBundle)) {
            return false;
        }
        SentChunkBundle sentChunkBundle = (SentChunkBundle) obj;
        if (!Intrinsics.areEqual(this.wrappers, sentChunkBundle.wrappers)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.targetKey, sentChunkBundle.targetKey)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode on a byte[][] uses each inner array's identity hash. Equal bytes held in
        // different inner arrays therefore usually give different hashes.
        int hashCode = Arrays.hashCode(this.wrappers) * 31;
        String key = this.targetKey;
        return hashCode + (key == null ? 0 : key.hashCode());
    }

    @Override
    public final String toString() {
        return "SentChunkBundle(wrappers=" + Arrays.toString(this.wrappers) + ", targetKey=" + this.targetKey + ")";
    }
}
