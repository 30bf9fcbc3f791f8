/*
 * Value object for a message attachment. Equality and hashing cover all three fields and treat a
 * missing filename or size as a value of its own.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Attachment {
    public final String filename;
    public final String id;
    public final Integer size;

    /**
     * Only id goes through Intrinsics.checkNotNullParameter; filename and size may be null.
     */
    public Attachment(String id, String filename, Integer size) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        this.filename = filename;
        this.size = size;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Attachment)) {
            return false;
        }
        Attachment attachment = (Attachment) obj;
        // `Intrinsics.areEqual` compares null-safely, so two attachments with null filenames and
        // the same id and size are equal.
        if (!Intrinsics.areEqual(this.id, attachment.id) || !Intrinsics.areEqual(this.filename, attachment.filename) || !Intrinsics.areEqual(this.size, attachment.size)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int filenameHash;
        // Each field folds in with a factor of 31, and a null filename or size contributes 0. With
        // only an id whose hash is h, the result is h·31·31.
        int hashCode = this.id.hashCode() * 31;
        String filename = this.filename;
        if (filename == null) {
            filenameHash = 0;
        } else {
            filenameHash = filename.hashCode();
        }
        int result = (hashCode + filenameHash) * 31;
        Integer size = this.size;
        if (size != null) {
            result += size.hashCode();
        }
        return result;
    }

    @Override
    public final String toString() {
        return "Attachment(id=" + this.id + ", filename=" + this.filename + ", size=" + this.size + ")";
    }
}
