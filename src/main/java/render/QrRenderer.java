package render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Base64;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.EnumMap;
import java.util.Map;

import app.ui.QrStyle;

/**
 * Encodes text as a QR code (ZXing) and draws it with a QrStyle: module/background colours, quiet
 * zone (margin, in modules), error correction, module shape (square, rounded, dots), finder eye
 * style (square, rounded, leaf) and colours, optional linear gradient, and a centred logo read from
 * a data: URL.
 */
public final class QrRenderer {
    private QrRenderer() {
    }

    /** Returns the module matrix (true = dark) for text, without any quiet zone. */
    public static boolean[][] encode(String text, String errorCorrection) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        QRCode code = Encoder.encode(text == null ? "" : text, level(errorCorrection), hints);
        ByteMatrix m = code.getMatrix();
        boolean[][] out = new boolean[m.getHeight()][m.getWidth()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                out[y][x] = m.get(x, y) == 1;
            }
        }
        return out;
    }

    static ErrorCorrectionLevel level(String ec) {
        if (ec == null) return ErrorCorrectionLevel.H;
        switch (ec.trim().toUpperCase(java.util.Locale.ROOT)) {
            case "L": return ErrorCorrectionLevel.L;
            case "M": return ErrorCorrectionLevel.M;
            case "Q": return ErrorCorrectionLevel.Q;
            default: return ErrorCorrectionLevel.H;
        }
    }

    static int color(String value, int fallback) {
        if (value == null || value.trim().isEmpty()) return fallback;
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** Draws text as a size×size bitmap in the given style (null style = plain black on white). */
    public static Bitmap render(String text, QrStyle style, int size) {
        if (size <= 0) size = 512;
        String ec = style != null ? style.errorCorrection : "H";
        boolean[][] modules;
        try {
            modules = encode(text, ec);
        } catch (WriterException e) {
            throw new IllegalArgumentException("QR encoding failed: " + e.getMessage(), e);
        }
        int n = modules.length;
        int margin = style != null ? Math.max(0, style.margin) : 1;
        int dark = color(style != null ? style.darkColor : null, Color.BLACK);
        int light = color(style != null ? style.lightColor : null, Color.WHITE);
        int eyeColor = color(style != null ? style.eyeColor : null, dark);
        int eyeBallColor = color(style != null ? style.eyeBallColor : null, dark);
        String moduleShape = style != null && style.moduleShape != null ? style.moduleShape : "square";
        String eyeStyle = style != null && style.eyeStyle != null ? style.eyeStyle : "square";

        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(light);
        float cell = size / (float) (n + 2 * margin);
        float origin = margin * cell;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dark);
        if (style != null && style.gradientFrom != null && style.gradientTo != null) {
            double angle = Math.toRadians(style.gradientAngle);
            float cx = size / 2f, cy = size / 2f, r = size / 2f;
            float dx = (float) Math.cos(angle) * r, dy = (float) Math.sin(angle) * r;
            paint.setShader(new LinearGradient(cx - dx, cy - dy, cx + dx, cy + dy,
                    color(style.gradientFrom, dark), color(style.gradientTo, dark), Shader.TileMode.CLAMP));
        }

        // Data modules (the three 7×7 finder patterns are drawn separately below).
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                if (!modules[y][x] || inFinder(x, y, n)) continue;
                float left = origin + x * cell, top = origin + y * cell;
                RectF r = new RectF(left, top, left + cell, top + cell);
                switch (moduleShape) {
                    case "dots":
                        canvas.drawCircle(r.centerX(), r.centerY(), cell * 0.45f, paint);
                        break;
                    case "rounded":
                        canvas.drawRoundRect(r, cell * 0.35f, cell * 0.35f, paint);
                        break;
                    default:
                        canvas.drawRect(r.left, r.top, r.right + 0.5f, r.bottom + 0.5f, paint);
                }
            }
        }

        Paint eyePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[][] corners = {{0, 0}, {n - 7, 0}, {0, n - 7}};
        for (int[] c : corners) {
            float left = origin + c[0] * cell, top = origin + c[1] * cell;
            drawEye(canvas, eyePaint, left, top, cell, eyeStyle, eyeColor, eyeBallColor, light);
        }

        if (style != null && style.logoDataUrl != null) {
            drawLogo(canvas, style, size, light);
        }
        return bmp;
    }

    static boolean inFinder(int x, int y, int n) {
        return (x < 7 && y < 7) || (x >= n - 7 && y < 7) || (x < 7 && y >= n - 7);
    }

    static void drawEye(Canvas canvas, Paint paint, float left, float top, float cell, String eyeStyle,
                        int outerColor, int innerColor, int background) {
        RectF outer = new RectF(left, top, left + 7 * cell, top + 7 * cell);
        RectF hole = new RectF(left + cell, top + cell, left + 6 * cell, top + 6 * cell);
        RectF ball = new RectF(left + 2 * cell, top + 2 * cell, left + 5 * cell, top + 5 * cell);
        paint.setStyle(Paint.Style.FILL);
        if ("rounded".equals(eyeStyle)) {
            paint.setColor(outerColor);
            canvas.drawRoundRect(outer, 2 * cell, 2 * cell, paint);
            paint.setColor(background);
            canvas.drawRoundRect(hole, 1.5f * cell, 1.5f * cell, paint);
            paint.setColor(innerColor);
            canvas.drawRoundRect(ball, cell, cell, paint);
        } else if ("leaf".equals(eyeStyle)) {
            paint.setColor(outerColor);
            canvas.drawPath(leaf(outer, 3 * cell), paint);
            paint.setColor(background);
            canvas.drawPath(leaf(hole, 2 * cell), paint);
            paint.setColor(innerColor);
            canvas.drawPath(leaf(ball, 1.2f * cell), paint);
        } else {
            paint.setColor(outerColor);
            canvas.drawRect(outer, paint);
            paint.setColor(background);
            canvas.drawRect(hole, paint);
            paint.setColor(innerColor);
            canvas.drawRect(ball, paint);
        }
    }

    /** A square with the top-left and bottom-right corners rounded. */
    static Path leaf(RectF r, float radius) {
        Path p = new Path();
        p.addRoundRect(r, new float[]{radius, radius, 0, 0, radius, radius, 0, 0}, Path.Direction.CW);
        return p;
    }

    static void drawLogo(Canvas canvas, QrStyle style, int size, int light) {
        String data = style.logoDataUrl;
        int comma = data.indexOf(',');
        if (!data.startsWith("data:") || comma < 0) return;
        Bitmap logo;
        try {
            byte[] bytes = Base64.decode(data.substring(comma + 1), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (logo == null) return;
        double ratio = style.logoSizeRatio > 0 ? Math.min(style.logoSizeRatio, 0.4) : 0.28;
        float box = (float) (size * ratio);
        float pad = (float) (size * Math.max(0, style.logoPadding));
        float left = (size - box) / 2f, top = (size - box) / 2f;
        RectF area = new RectF(left - pad, top - pad, left + box + pad, top + box + pad);
        if (style.logoBackground) {
            Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
            bg.setColor(color(style.logoBgColor, light));
            float radius = (float) (area.width() * Math.max(0, style.logoRadiusRatio));
            canvas.drawRoundRect(area, radius, radius, bg);
        }
        float scale = Math.min(box / logo.getWidth(), box / logo.getHeight());
        float w = logo.getWidth() * scale, h = logo.getHeight() * scale;
        RectF dst = new RectF((size - w) / 2f, (size - h) / 2f, (size + w) / 2f, (size + h) / 2f);
        canvas.drawBitmap(logo, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
