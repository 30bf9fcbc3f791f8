package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Attachment {
    public final String filename;
    public final String id;
    public final Integer size;

    /**
     * Only id goes through Intrinsics.checkNotNullParameter; filename and size may be null.
     */
    public Attachment(String id, String str, Integer num) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        this.filename = str;
        this.size = num;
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
        if (!Intrinsics.areEqual(this.id, attachment.id) || !Intrinsics.areEqual(this.filename, attachment.filename) || !Intrinsics.areEqual(this.size, attachment.size)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null filename contributes 0 and a null size adds nothing. With both null, the result
        // is id.hashCode() × 31 × 31.
        int i;
        int hashCode = this.id.hashCode() * 31;
        String str = this.filename;
        if (str == null) {
            i = 0;
        } else {
            i = str.hashCode();
        }
        int i2 = (hashCode + i) * 31;
        Integer num = this.size;
        if (num != null) {
            i2 += num.hashCode();
        }
        return i2;
    }

    @Override
    public final String toString() {
        return "Attachment(id=" + this.id + ", filename=" + this.filename + ", size=" + this.size + ")";
    }
}
