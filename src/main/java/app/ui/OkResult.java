/*
 * Success variant of ApiResult that wraps one value of any type, with value semantics: two
 * instances are equal when their data are equal (null matches null), the hash is the data's hash
 * or 0 for null, and toString prints "Ok(data=…)".
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;


public final class OkResult extends ApiResult {
    public final Object data;

    public OkResult(Object obj) {
        // The superclass takes no meaningful argument here; it is passed null.
        super(null);
        this.data = obj;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OkResult)) {
            return false;
        }
        OkResult receiver = (OkResult) other;
        Object otherData = receiver.data;
        if (!Intrinsics.areEqual(this.data, otherData)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object obj = this.data;
        if (obj == null) {
            return 0;
        }
        return obj.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Ok(data=");
        builder.append(this.data);
        builder.append(")");
        return builder.toString();
    }
}
