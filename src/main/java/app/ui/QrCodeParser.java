/*
 * Builds a ChatItem from one JSON object describing a QR code. id and targetUrl are required, and
 * getString throws JSONException when either is absent. The other top-level fields fall back to
 * empty strings or 0, and a blank scanMode becomes "direct". An optional "style" object is read
 * into a QrStyle, each key with its own default. Without that object, the QrStyle default-argument
 * constructor is used.
 */
package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

public final class QrCodeParser {
    /**
     * The constructor does nothing. parseQrCode is static, so no instance is needed to call it.
     */
    public QrCodeParser(kotlin.jvm.internal.DefaultConstructorMarker marker) {
    }

    public static ChatItem parseQrCode(JSONObject j) throws JSONException {
        String id = j.getString("id");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(id, "getString(...)");
        String title = j.optString("title");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
        String targetUrl = j.getString("targetUrl");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(targetUrl, "getString(...)");
        String publicSlug = j.optString("publicSlug");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(publicSlug, "optString(...)");
        // The fallback applies only when the key is absent. The next line also maps an empty or
        // whitespace value such as "  " to "direct".
        String scanModeRaw = j.optString("scanMode", "direct");
        String scanMode = kotlin.text.StringsKt.isBlank(scanModeRaw) ? "direct" : scanModeRaw;
        // optLong gives 0 for a missing timestamp, so 0 here means "not set" to any later reader.
        long publishedAt = j.optLong("publishedAt");
        long createdAt = j.optLong("createdAt");
        long expiresAt = j.optLong("expiresAt");
        long updatedAt = j.optLong("updatedAt");

        JSONObject s = j.optJSONObject("style");
        QrStyle style;
        if (s == null) {
            // Every style field takes its default value
            style = new QrStyle(null, null, null, null, 0, null, null, null, null, null, 0.0, null, 0.0, 0.0,
                    false, null, 0.0, 131071, null);
        } else {
            // These defaults apply only when the key is missing. A present but empty string is
            // kept as it is, unlike the gradient and logo fields below.
            String darkColor = s.optString("darkColor", "#1c2820");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(darkColor, "optString(...)");
            String lightColor = s.optString("lightColor", "#ffffff");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lightColor, "optString(...)");
            String eyeColor = s.optString("eyeColor", "#1c2820");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(eyeColor, "optString(...)");
            String eyeBallColor = s.optString("eyeBallColor", "#1c2820");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(eyeBallColor, "optString(...)");
            int margin = s.optInt("margin", 2);
            String errorCorrection = s.optString("errorCorrection", "H");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(errorCorrection, "optString(...)");
            String moduleShape = s.optString("moduleShape", "square");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(moduleShape, "optString(...)");
            String eyeStyle = s.optString("eyeStyle", "square");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(eyeStyle, "optString(...)");
            // gradientFrom, gradientTo and logoDataUrl default to null and turn blank values into
            // null. An empty string in the JSON therefore reads the same as an absent key.
            String gf = s.optString("gradientFrom", null);
            String gradientFrom = (gf == null || kotlin.text.StringsKt.isBlank(gf)) ? null : gf;
            String gt = s.optString("gradientTo", null);
            String gradientTo = (gt == null || kotlin.text.StringsKt.isBlank(gt)) ? null : gt;
            // optDouble returns the fallback when the key is missing or its value cannot be read
            // as a number.
            double gradientAngle = s.optDouble("gradientAngle", 135.0);
            String ld = s.optString("logoDataUrl", null);
            String logoDataUrl = (ld == null || kotlin.text.StringsKt.isBlank(ld)) ? null : ld;
            double logoSizeRatio = s.optDouble("logoSizeRatio", 0.22);
            double logoPadding = s.optDouble("logoPadding", 0.02);
            boolean logoBackground = s.optBoolean("logoBackground", true);
            String lbg = s.optString("logoBgColor", "#ffffff");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lbg, "optString(...)");
            String logoBgColor = lbg;
            double logoRadiusRatio = s.optDouble("logoRadiusRatio", 0.18);
            style = new QrStyle(darkColor, lightColor, eyeColor, eyeBallColor,
                    margin, errorCorrection, moduleShape, eyeStyle, gradientFrom, gradientTo,
                    gradientAngle, logoDataUrl, logoSizeRatio, logoPadding, logoBackground, logoBgColor,
                    logoRadiusRatio);
        }

        // The values go in parse order: id, title, targetUrl, publicSlug, scanMode, the four
        // timestamps, then the style.
        return new ChatItem(id, title, targetUrl, publicSlug, scanMode,
                publishedAt, createdAt, expiresAt, updatedAt, style);
    }
}
