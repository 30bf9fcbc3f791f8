package app.ui;

import org.json.JSONObject;

public final class TaraPendingParser {
    public TaraPendingParser(kotlin.jvm.internal.DefaultConstructorMarker marker) {
    }

    /**
     * None of the keys is required. Missing keys give "" for the ids, 0 for the amount and
     * createdAt, and "pending" for the status.
     */
    public static TaraPending parse(JSONObject obj) {
        String optString = obj.optString("productId");
        b3.s_2.k(optString, "optString(...)");
        String optString2 = obj.optString("qrId");
        b3.s_2.k(optString2, "optString(...)");
        int optInt = obj.optInt("amountXaf");
        long optLong = obj.optLong("createdAt");
        String optString3 = obj.optString("status", "pending");
        b3.s_2.k(optString3, "optString(...)");
        return new TaraPending(optString, optString2, optInt, optLong, optString3);
    }
}
