/*
 * Converts a JSON payment object into a TaraReceipt, reading every field with org.json opt getters
 * so absent keys yield defaults instead of exceptions. Missing id, productId, qrId and title
 * become empty strings, a missing amount and both times become 0, and a missing method becomes
 * "tara".
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class PaymentParser {
    /**
     * The constructor has no body; parse is static and needs no instance.
     */
    public PaymentParser(kotlin.jvm.internal.DefaultConstructorMarker defaultsMarker) {
    }

    public static TaraReceipt parse(JSONObject j) {
        String optString = j.optString("id");
        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
        String optString2 = j.optString("productId");
        Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
        String optString3 = j.optString("qrId");
        Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
        String optString4 = j.optString("title");
        Intrinsics.checkNotNullExpressionValue(optString4, "optString(...)");
        int optInt = j.optInt("amountXaf");
        long optLong = j.optLong("paidAt");
        long optLong2 = j.optLong("expiresAt");
        String optString5 = j.optString("method", "tara");
        Intrinsics.checkNotNullExpressionValue(optString5, "optString(...)");
        return new TaraReceipt(optString, optString2, optString3, optString4, optInt, optLong, optLong2, optString5);
    }
}
