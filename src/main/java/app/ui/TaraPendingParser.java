/*
 * Turns a JSON object into a `TaraPending`, filling defaults for missing keys.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class TaraPendingParser {
    public TaraPendingParser(kotlin.jvm.internal.DefaultConstructorMarker marker) {
    }

    /**
     * Missing strings become empty and missing numbers become 0, while status defaults to
     * "pending". A null object throws before any field is read.
     */
    public static TaraPending parse(JSONObject obj) {
        String optString = obj.optString("productId");
        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
        String optString2 = obj.optString("qrId");
        Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
        int optInt = obj.optInt("amountXaf");
        long optLong = obj.optLong("createdAt");
        String optString3 = obj.optString("status", "pending");
        Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
        return new TaraPending(optString, optString2, optInt, optLong, optString3);
    }
}
