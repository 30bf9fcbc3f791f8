/*
 * Pairs a fetched body's raw bytes with its content type, with value-style equals, hashCode and
 * toString; both fields are required non-null.
 */
package app.ui;


import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class Fetched {
    public final byte[] body;
    public final String contentType;

    public Fetched(byte[] body, String contentType) {
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        this.body = body;
        this.contentType = contentType;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Fetched)) {
            return false;
        }
        Fetched fetched = (Fetched) obj;
        byte[] otherBody = fetched.body;
        byte[] ownBody = this.body;
        return Intrinsics.areEqual(this.contentType, fetched.contentType) && Intrinsics.areEqual(ownBody, otherBody);
    }

    @Override
    public final int hashCode() {
        // The body is hashed by content through Arrays.hashCode and combined with the content
        // type's hash.
        return this.contentType.hashCode() + (Arrays.hashCode(this.body) * 31);
    }

    @Override
    public final String toString() {
        // Prints every byte as a decimal list, so a large body gives a very long string.
        return "Fetched(body=" + Arrays.toString(this.body) + ", contentType=" + this.contentType + ")";
    }
}
