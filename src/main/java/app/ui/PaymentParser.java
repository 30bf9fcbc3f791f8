package app.ui;

import org.json.JSONObject;

public final class PaymentParser {
    public PaymentParser(kotlin.jvm.internal.DefaultConstructorMarker defaultsMarker) {
    }

    public static TaraReceipt parse(JSONObject j) {
        String optString = j.optString("id");
        b3.s_2.k(optString, "optString(...)");
        String optString2 = j.optString("productId");
        b3.s_2.k(optString2, "optString(...)");
        String optString3 = j.optString("qrId");
        b3.s_2.k(optString3, "optString(...)");
        String optString4 = j.optString("title");
        b3.s_2.k(optString4, "optString(...)");
        int optInt = j.optInt("amountXaf");
        long optLong = j.optLong("paidAt");
        long optLong2 = j.optLong("expiresAt");
        String optString5 = j.optString("method", "tara");
        b3.s_2.k(optString5, "optString(...)");
        return new TaraReceipt(optString, optString2, optString3, optString4, optInt, optLong, optLong2, optString5);
    }
}
