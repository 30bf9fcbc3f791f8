/*
 * Custom view that draws 40 rounded bars in a fixed red, spread across its width and centred
 * vertically; each bar is as tall as its barHeights entry times the view height.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class WaveformView extends View {
    /**
     * Fractions of the view height, one per bar, each starting at 0.08.
     */
    public final float[] barHeights;
    public final Paint barPaint;

    public WaveformView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.barHeights = new float[40];
        for (int i = 0; i < 40; i++) {
            this.barHeights[i] = 0.08f;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#C62828"));
        paint.setStyle(Paint.Style.FILL);
        this.barPaint = paint;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        float gap = 2 * getResources().getDisplayMetrics().density;
        float[] barHeights = this.barHeights;
        // Example: a width of 400 px at density 2 gives a 4 px gap and (400 - 39 × 4) / 40 = 6.1
        // px per bar.
        float barWidth = (width - (barHeights.length - 1) * gap) / barHeights.length;
        if (barWidth < 2.0f) {
            barWidth = 2.0f;
        }
        float x = 0.0f;
        for (float level : barHeights) {
            // The 0.92 factor keeps full bars short of the edges. For example, height 100 at level
            // 0.08 gives 7.36 px, and anything under 4 px is raised to 4.
            float barHeight = height * level * 0.92f;
            if (barHeight < 4.0f) {
                barHeight = 4.0f;
            }
            float divisor = 2;
            float top = (height - barHeight) / divisor;
            // A radius of half the bar width rounds the ends fully.
            float radius = barWidth / divisor;
            canvas.drawRoundRect(x, top, x + barWidth, top + barHeight, radius, radius, this.barPaint);
            x = barWidth + gap + x;
        }
    }
}
