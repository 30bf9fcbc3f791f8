/*
 * Custom view that draws a square proximity radar. It shows three rings, a crosshair, a rotating
 * sweep while scanning, a dot for each of the first eight peers, and a status label. `setScanning`
 * starts or stops an infinite animator, and `onAttachedToWindow` and `onDetachedFromWindow` do the
 * same with the window. `setPeers` replaces the list and forces a redraw. `onDraw` reads the
 * static `sweepAngle` for the sweep rotation.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RadarView extends View {

    /**
     * Rotation in degrees that `onDraw` applies to the sweep. Because it is static, every
     * `RadarView` shares this one value.
     */
    public static float sweepAngle;
    public final Paint centerPaint;
    public final Paint crossPaint;
    public final Paint dotPaint;
    public final Paint labelPaint;
    public final Paint ringPaint;
    public boolean scanning;
    public final Paint sweepPaint;
    public ValueAnimator sweepAnimator;
    /**
     * Starts as an empty list so that `onDraw` and `setScanning` can call `size()` before any
     * `setPeers` call.
     */
    public List peers;

    static {
        new RadarViewCompanion(null);
    }

    /**
     * When bit 2 of mask is set, the attribute set is replaced by null.
     */
    public RadarView(Context context, AttributeSet attributeSet, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet);
    }

    /**
     * Converts dp to pixels. For example, 22 dp at density 2.0 gives 44 px.
     */
    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public final void startSweep() {
        boolean running;
        ValueAnimator valueAnimator = this.sweepAnimator;
        if (valueAnimator != null) {
            running = valueAnimator.isRunning();
        } else {
            running = false;
        }
        // An animator that is already running is kept, so repeated calls do not stack sweeps.
        if (!running) {
            // Runs from 0 to 360 linearly over 2.4 s and repeats forever, until it is cancelled.
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 360.0f);
            animator.setDuration(2400);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ViewAnimationListener(0, this));
            animator.start();
            this.sweepAnimator = animator;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The sweep resumes after reattachment only if scanning was left on.
        if (this.scanning) {
            startSweep();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancelling on detach stops the infinite animator from running while the view is off
        // screen. Nulling the field lets a later `startSweep` build a fresh one.
        ValueAnimator valueAnimator = this.sweepAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.sweepAnimator = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        String label;
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        // The radar radius is half the shorter side minus a 22 dp margin. In a 400×300 px view at
        // density 1, the radius is 150 − 22 = 128, and the rings are drawn at about 42.7, 85.3 and
        // 128.
        float min = Math.min(centerX, centerY) - dp(22.0f);
        for (int i = 1; i < 4; i++) {
            float f = i * min;
            canvas.drawCircle(centerX, centerY, f / 3.0f, this.ringPaint);
        }
        float bottom = centerY + min;
        canvas.drawLine(centerX, centerY - min, centerX, bottom, crossPaint);
        canvas.drawLine(centerX - min, centerY, centerX + min, centerY, crossPaint);
        if (this.scanning) {
            // The shader is rebuilt on each frame so that it follows the current centre.
            this.sweepPaint.setShader(new SweepGradient(centerX, centerY, new int[]{3107663, 1714383695, 3107663}, new float[]{0.0f, 0.12f, 0.28f}));
            // Save and restore limit the rotation to the sweep circle, so the dots and label that
            // follow are not rotated.
            canvas.save();
            canvas.rotate(sweepAngle, centerX, centerY);
            canvas.drawCircle(centerX, centerY, min, this.sweepPaint);
            canvas.restore();
        }
        // Each peer gets a stable angle derived from its id and position.
        Iterator it = CollectionsKt.take(peers, 8).iterator();
        int index = 0;
        while (it.hasNext()) {
            int nextIndex = index + 1;
            // The negative-index branch is the overflow guard from Kotlin's indexed iteration and
            // does not occur with at most eight items.
            if (index >= 0) {
                NearPeer peer = (NearPeer) it.next();
                String key = peer.getUserId();
                if (StringsKt.isBlank(key)) {
                    // Peers without a user id are placed by their endpoint id instead.
                    key = peer.getEndpointId();
                }
                // The loop computes seed.hashCode() and wraps on overflow. For "ab" at index 0,
                // "ab0" gives 96303, and 96303 % 360 = 183 degrees.
                String seed = "" + key + index;
                int hash = 0;
                for (int c = 0; c < seed.length(); c++) {
                    hash = (hash * 31) + seed.charAt(c);
                }
                // Converts degrees to radians. For example, 183° × π / 180 ≈ 3.19 rad.
                double abs = (Math.abs(hash) % 360) * Math.PI;
                double angle = abs / 180.0d;
                boolean online = peer.getConnected();
                // Connected peers sit at 48% of the radius with 7 dp dots. The rest sit at 78%
                // with 5 dp dots.
                double distance = (online ? 0.48f : 0.78f) * min;
                float dotX = (float) (Math.cos(angle) * distance + centerX);
                float dotY = (float) (Math.sin(angle) * distance + centerY);
                this.dotPaint.setColor(online ? -13669553 : -3900870);
                canvas.drawCircle(dotX, dotY, dp(online ? 7.0f : 5.0f), this.dotPaint);
                index = nextIndex;
            } else {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
        }
        canvas.drawCircle(centerX, centerY, dp(5.0f), this.centerPaint);
        if (!this.scanning) {
            label = "Radar arrêté";
        } else if (this.peers.isEmpty()) {
            label = "Recherche autour de vous…";
        } else {
            String plural = "";
            if (this.peers.size() > 1) {
                plural = "s";
            }
            label = this.peers.size() + " proche" + plural;
        }
        // The label sits 2 dp below the end of the vertical axis, inside the 22 dp margin.
        canvas.drawText(label, centerX, dp(2.0f) + bottom, this.labelPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is always square and sized from the width spec, and the height spec is ignored.
        // A width of 0 falls back to 220 dp, for example 440 px at density 2.0.
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        if (size < getSuggestedMinimumWidth()) {
            size = getSuggestedMinimumWidth();
        }
        if (size <= 0) {
            size = (int) (220 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(size, size);
    }

    public final void setPeers(List<NearPeer> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        // This does not update the content description, which keeps the peer count from the last
        // `setScanning` call.
        this.peers = list;
        invalidate();
    }

    public final void setScanning(boolean scanning) {
        this.scanning = scanning;
        // The spoken description counts the peers present when scanning is switched on.
        String description = "Radar de proximité en cours, " + this.peers.size() + " appareil(s)";
        if (!scanning) {
            description = "Radar de proximité à l’arrêt. Appuyez sur Scanner l’entourage.";
        }
        setContentDescription(description);
        if (scanning) {
            startSweep();
        } else {
            ValueAnimator valueAnimator = this.sweepAnimator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            this.sweepAnimator = null;
        }
        invalidate();
    }

    public RadarView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * All paints are built once here, with stroke widths and text size in dp. This keeps `onDraw`
     * free of allocations other than the sweep shader.
     */
    public RadarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(858745679);
        ring.setStrokeWidth(dp(1.2f));
        this.ringPaint = ring;
        Paint cross = new Paint(Paint.ANTI_ALIAS_FLAG);
        cross.setStyle(Paint.Style.STROKE);
        cross.setColor(573533007);
        cross.setStrokeWidth(dp(1.0f));
        this.crossPaint = cross;
        Paint center = new Paint(Paint.ANTI_ALIAS_FLAG);
        center.setStyle(Paint.Style.FILL);
        center.setColor(-13669553);
        this.centerPaint = center;
        Paint sweep = new Paint(Paint.ANTI_ALIAS_FLAG);
        sweep.setStyle(Paint.Style.FILL);
        this.sweepPaint = sweep;
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setStyle(Paint.Style.FILL);
        this.dotPaint = dot;
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setColor(-10851745);
        label.setTextAlign(Paint.Align.CENTER);
        label.setTextSize(dp(11.0f));
        this.labelPaint = label;
        this.peers = CollectionsKt.emptyList();
    }
}
