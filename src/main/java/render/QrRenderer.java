/*
 * Turns text into a styled QR bitmap in two stages. encode gets the bare module grid from ZXing.
 * render then maps every output pixel back to a module coordinate and picks its colour with
 * eyePixel, inModule and mix. inRound, a rectangle test with selectable rounded corners, shapes
 * the modules, the finder eyes and the logo plate. drawLogo paints last, over the finished pixel
 * array.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
        // Text is encoded as UTF-8, and null becomes an empty string. Text too long for any QR
        // version at the chosen level makes Encoder throw WriterException.
        QRCode code = Encoder.encode(text == null ? "" : text, level(errorCorrection), hints);
        ByteMatrix m = code.getMatrix();
        boolean[][] out = new boolean[m.getHeight()][m.getWidth()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // ByteMatrix is indexed (x, y), but the result is row-major [y][x].
                out[y][x] = m.get(x, y) == 1;
            }
        }
        return out;
    }

    /**
     * Trims and upper-cases the input, so " q " gives Q. null, "H" or any unknown value gives H.
     */
    static ErrorCorrectionLevel level(String ec) {
        if (ec == null) return ErrorCorrectionLevel.H;
        switch (ec.trim().toUpperCase(java.util.Locale.ROOT)) {
            case "L": return ErrorCorrectionLevel.L;
            case "M": return ErrorCorrectionLevel.M;
            case "Q": return ErrorCorrectionLevel.Q;
            default: return ErrorCorrectionLevel.H;
        }
    }

    /**
     * A blank or unparseable colour returns the fallback instead of throwing.
     */
    static int color(String value, int fallback) {
        if (value == null || value.trim().isEmpty()) return fallback;
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Draws text as a size×size bitmap in the given style (null style = plain black on white). Every
     * pixel is computed here and written with setPixels, so the image is the same on any graphics
     * back end.
     */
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
        // The margin is counted in modules. A negative margin becomes 0, and a missing style uses
        // 1.
        int margin = style != null ? Math.max(0, style.margin) : 1;
        int dark = color(style != null ? style.darkColor : null, Color.BLACK);
        int light = color(style != null ? style.lightColor : null, Color.WHITE);
        int eyeColor = color(style != null ? style.eyeColor : null, dark);
        int eyeBallColor = color(style != null ? style.eyeBallColor : null, dark);
        String moduleShape = style != null && style.moduleShape != null ? style.moduleShape : "square";
        String eyeStyle = style != null && style.eyeStyle != null ? style.eyeStyle : "square";
        // Both gradient ends must be set. An end that fails to parse uses the dark colour, and the
        // angle is in degrees.
        boolean gradient = style != null && style.gradientFrom != null && style.gradientTo != null;
        int from = gradient ? color(style.gradientFrom, dark) : dark, to = gradient ? color(style.gradientTo, dark) : dark;
        double angle = gradient ? Math.toRadians(style.gradientAngle) : 0;
        double gx = Math.cos(angle), gy = Math.sin(angle);

        int[] pixels = new int[size * size];
        // cell is the fractional side of one module in pixels, so the code always fills the
        // bitmap. With 21 modules, margin 1 and size 512, cell is 512 / 23 ≈ 22.26, and pixel 0
        // maps to module about −0.98, inside the quiet zone.
        double cell = size / (double) (n + 2 * margin);
        for (int pixelY = 0; pixelY < size; pixelY++) {
            for (int pixelX = 0; pixelX < size; pixelX++) {
                double mx = (pixelX + 0.5) / cell - margin, my = (pixelY + 0.5) / cell - margin;
                int c = light;
                if (mx >= 0 && my >= 0 && mx < n && my < n) {
                    int x = (int) mx, y = (int) my;
                    // ex and ey give a finder's top-left corner along each axis, or -1 outside the
                    // first and last seven modules. The next test rejects the bottom-right pair,
                    // which has no finder. With n = 21, module (15, 3) gives ex = 14 and ey = 0,
                    // which is the top-right eye.
                    int ex = x < 7 ? 0 : x >= n - 7 ? n - 7 : -1, ey = y < 7 ? 0 : y >= n - 7 ? n - 7 : -1;
                    if (ex >= 0 && ey >= 0 && !(ex > 0 && ey > 0)) {
                        // Inside a finder the module matrix is ignored, and the eye is drawn from
                        // shapes alone.
                        c = eyePixel(mx - ex, my - ey, eyeStyle, eyeColor, eyeBallColor, light);
                    } else if (modules[y][x] && inModule(mx - x, my - y, moduleShape)) {
                        if (gradient) {
                            // Position along the gradient axis through the centre, 0 at one edge, 1 at the other.
                            double t = ((pixelX + 0.5 - size / 2.0) * gx + (pixelY + 0.5 - size / 2.0) * gy) / size + 0.5;
                            // At angle 0, t runs from about 0 at the left edge to 1 at the right.
                            // At 45°, the corners project to about −0.21 and 1.21, which is why t
                            // is clamped.
                            c = mix(from, to, Math.max(0, Math.min(1, t)));
                        } else {
                            c = dark;
                        }
                    }
                }
                pixels[pixelY * size + pixelX] = c;
            }
        }
        if (style != null && style.logoDataUrl != null) {
            // The logo is drawn over the finished modules and hides whatever it covers.
            drawLogo(pixels, style, size, light);
        }
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, size, 0, 0, size, size);
        return bmp;
    }

    static boolean inFinder(int x, int y, int n) {
        return (x < 7 && y < 7) || (x >= n - 7 && y < 7) || (x < 7 && y >= n - 7);
    }

    /** Whether point (fx, fy) of a 1×1 module cell is inside the module's shape. */
    static boolean inModule(double fx, double fy, String shape) {
        switch (shape) {
            case "dots":
                // Dots have radius 0.45, leaving a 0.1-module gap between neighbours. "rounded"
                // rounds every corner by 0.35, and any other name fills the cell.
                return (fx - 0.5) * (fx - 0.5) + (fy - 0.5) * (fy - 0.5) <= 0.45 * 0.45;
            case "rounded":
                return inRound(fx, fy, 0, 0, 1, 1, 0.35, true, true);
            default:
                return true;
        }
    }

    /** Colour of point (lx, ly) inside a 7×7 finder pattern: outer ring, hole and 3×3 ball. */
    static int eyePixel(double lx, double ly, String eyeStyle, int outerColor, int innerColor, int background) {
        boolean leaf = "leaf".equals(eyeStyle), rounded = "rounded".equals(eyeStyle);
        // Ring, hole and ball radii per style: leaf uses 3, 2 and 1.2; rounded uses 2, 1.5 and 1;
        // anything else uses 0, which gives squares. With rounded, point (0.5, 0.5) lies 2.12 from
        // corner centre (2, 2), beyond radius 2, so it gets the background.
        double ro = leaf ? 3 : rounded ? 2 : 0, rh = leaf ? 2 : rounded ? 1.5 : 0, rb = leaf ? 1.2 : rounded ? 1 : 0;
        // A leaf rounds only the top-left and bottom-right corners.
        boolean other = !leaf;
        // Shapes are tested from the innermost outwards, so the ball wins over the hole and the
        // hole wins over the ring.
        if (inRound(lx, ly, 2, 2, 5, 5, rb, true, other)) return innerColor;
        if (inRound(lx, ly, 1, 1, 6, 6, rh, true, other)) return background;
        if (inRound(lx, ly, 0, 0, 7, 7, ro, true, other)) return outerColor;
        return background;
    }

    /**
     * Whether (x, y) is inside the rectangle with corners of radius r: main = top-left and
     * bottom-right corners rounded, other = top-right and bottom-left.
     */
    static boolean inRound(double x, double y, double l, double t, double r, double b, double radius, boolean main, boolean other) {
        if (x < l || y < t || x >= r || y >= b) return false;
        if (radius <= 0) return true;
        // The rectangle is half-open. cx and cy clamp the point into the band lying radius inside
        // each edge. If either coordinate is unchanged, the point sits beside a straight edge and
        // counts as inside.
        double cx = x < l + radius ? l + radius : x > r - radius ? r - radius : x;
        double cy = y < t + radius ? t + radius : y > b - radius ? b - radius : y;
        if (cx == x || cy == y) return true;
        // Being left and being top agree only in the top-left and bottom-right corners. That pair
        // follows main, and the other pair follows other.
        boolean leftTop = (x < l + radius) == (y < t + radius);
        if (leftTop ? !main : !other) return true;
        // On a unit cell with radius 0.35, point (0.05, 0.05) lies about 0.42 from (0.35, 0.35),
        // so that pixel falls outside the module.
        return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius;
    }

    /**
     * Blends per channel and always returns an opaque colour; black to white at t = 0.5 gives 128
     * per channel.
     */
    static int mix(int a, int b, double t) {
        return Color.argb(255,
                (int) Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                (int) Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                (int) Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    /** Puts the logo of style.logoDataUrl, scaled to logoSizeRatio of the side, in the centre. */
    static void drawLogo(int[] pixels, QrStyle style, int size, int light) {
        String data = style.logoDataUrl;
        int comma = data.indexOf(',');
        // Only the text after the first comma is decoded. Input that lacks "data:" or a comma
        // draws nothing.
        if (!data.startsWith("data:") || comma < 0) return;
        Bitmap logo;
        try {
            // Malformed Base64 throws IllegalArgumentException and the logo is skipped.
            // Undecodable image bytes give null, which is checked below.
            byte[] bytes = Base64.decode(data.substring(comma + 1), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (logo == null || logo.getWidth() <= 0 || logo.getHeight() <= 0) return;
        // A positive ratio is capped at 0.4 of the side, and zero or a negative value uses 0.28.
        double ratio = style.logoSizeRatio > 0 ? Math.min(style.logoSizeRatio, 0.4) : 0.28;
        double box = size * ratio;
        double pad = size * Math.max(0, style.logoPadding);
        // The plate is a square centred on the code and grown by pad on every side, so right also
        // serves as the bottom edge. With size 512, ratio 0.28 and padding 0.02: box is 143.36,
        // pad is 10.24, left and top are 174.08, and right is 337.92.
        double left = (size - box) / 2 - pad, top = left, right = size - left;
        if (style.logoBackground) {
            int bg = color(style.logoBgColor, light);
            double radius = (right - left) * Math.max(0, style.logoRadiusRatio);
            // The loop bounds are clamped to the bitmap, so a padding that pushes left below 0
            // cannot index outside the array.
            for (int y = (int) Math.max(0, top); y < Math.min(size, right); y++) {
                for (int x = (int) Math.max(0, left); x < Math.min(size, right); x++) {
                    if (inRound(x + 0.5, y + 0.5, left, top, right, right, radius, true, true)) pixels[y * size + x] = bg;
                }
            }
        }
        int lw = logo.getWidth(), lh = logo.getHeight();
        int[] src = new int[lw * lh];
        logo.getPixels(src, 0, lw, 0, 0, lw, lh);
        // The smaller factor keeps the aspect ratio. A 100×50 logo in a 143.36 box gets scale
        // 1.4336 and is drawn 143×72 at x0 184, y0 220 on a 512 bitmap.
        double scale = Math.min(box / lw, box / lh);
        int w = (int) Math.round(lw * scale), h = (int) Math.round(lh * scale);
        int x0 = (size - w) / 2, y0 = (size - h) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Sampling is nearest-neighbour, and the min calls keep a rounded-up last row or
                // column inside the source.
                int s = src[Math.min(lh - 1, (int) (y / scale)) * lw + Math.min(lw - 1, (int) (x / scale))];
                int i = (y0 + y) * size + x0 + x;
                // Source alpha is the blend weight, so transparent logo pixels leave the code
                // visible.
                pixels[i] = mix(pixels[i], s, Color.alpha(s) / 255.0);
            }
        }
    }
}
