package app.ui;

import util.Checks;

import java.util.Arrays;

/**
 * body is held by reference. Writing into the array after construction changes hashCode, which
 * uses the array contents through Arrays.hashCode.
 */
public final class Fetched {
    public final byte[] body;
    public final String contentType;

    public Fetched(byte[] body, String contentType) {
        Checks.checkParameter(body, "body");
        Checks.checkParameter(contentType, "contentType");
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
        return Checks.equal(this.contentType, fetched.contentType) && Checks.equal(ownBody, otherBody);
    }

    @Override
    public final int hashCode() {
        return this.contentType.hashCode() + (Arrays.hashCode(this.body) * 31);
    }

    @Override
    public final String toString() {
        // Every byte is printed, so a large body yields a very long string.
        return "Fetched(body=" + Arrays.toString(this.body) + ", contentType=" + this.contentType + ")";
    }
}
