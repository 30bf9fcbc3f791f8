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

public final class RadarView extends View {

    /**
     * sweepAngle is static, so every RadarView shares one sweep angle.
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
    public List peers;

    static {
        new RadarViewCompanion(null);
    }

    /**
     * When bit 2 of i is set, the attribute set is replaced by null.
     */
    public RadarView(Context context, AttributeSet attributeSet, int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(context, (i & 2) != 0 ? null : attributeSet);
    }

    public final float dp(float f) {
        return f * getResources().getDisplayMetrics().density;
    }

    /**
     * A new animator starts only when none is running, so repeated calls never stack sweeps. One
     * linear turn takes 2400 ms and repeats without end.
     */
    public final void startSweep() {
        boolean z;
        ValueAnimator valueAnimator = this.sweepAnimator;
        if (valueAnimator != null) {
            z = valueAnimator.isRunning();
        } else {
            z = false;
        }
        if (!z) {
            ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 360.0f);
            ofFloat.setDuration(2400);
            ofFloat.setInterpolator(new LinearInterpolator());
            ofFloat.setRepeatCount(-1);
            ofFloat.addUpdateListener(new ViewAnimationListener(0, this));
            ofFloat.start();
            this.sweepAnimator = ofFloat;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels and clears the animator, so it has to be restarted here.
        if (this.scanning) {
            startSweep();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        ValueAnimator valueAnimator = this.sweepAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.sweepAnimator = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        String str;
        Canvas canvas2 = canvas;
        b3.s_2.l(canvas2, "canvas");
        super.onDraw(canvas);
        float width = ((float) getWidth()) / 2.0f;
        float height = ((float) getHeight()) / 2.0f;
        // A 22 dp margin is kept around the rings. A 300×300 px view at density 1 gives a center
        // of 150 and a radius of 128.
        float min = Math.min(width, height) - dp(22.0f);
        // Three rings are drawn at min/3, 2·min/3 and min.
        for (int i = 1; i < 4; i++) {
            float f = ((float) i) * min;
            canvas2.drawCircle(width, height, f / 3.0f, this.ringPaint);
        }
        float f2 = height + min;
        canvas2.drawLine(width, height - min, width, f2, crossPaint);
        canvas2.drawLine(width - min, height, width + min, height, crossPaint);
        if (this.scanning) {
            this.sweepPaint.setShader(new SweepGradient(width, height, new int[]{3107663, 1714383695, 3107663}, new float[]{0.0f, 0.12f, 0.28f}));
            canvas2.save();
            // The rotation is wrapped in save/restore so that the dots and label drawn after it
            // are not rotated.
            canvas2.rotate(sweepAngle, width, height);
            canvas2.drawCircle(width, height, min, this.sweepPaint);
            canvas2.restore();
        }
        // Each peer gets a stable angle derived from its id and position.
        Iterator it = b3.n_2.A1(peers, 8).iterator();
        int i2 = 0;
        while (it.hasNext()) {
            int i3 = i2 + 1;
            if (i2 >= 0) {
                NearPeer formatEntry = (NearPeer) it.next();
                String str2 = formatEntry.getUserId();
                if (v3.m_2.C0(str2)) {
                    str2 = formatEntry.getEndpointId();
                }
                // The loop computes str3.hashCode() and wraps on overflow. For "ab" at index 0,
                // "ab0" gives 96303, and 96303 % 360 = 183 degrees.
                String str3 = "" + str2 + i2;
                int i4 = 0;
                for (int i5 = 0; i5 < str3.length(); i5++) {
                    i4 = (i4 * 31) + str3.charAt(i5);
                }
                int i6 = i3;
                // This converts degrees to radians, so 183° becomes 183π/180.
                // Math.abs(Integer.MIN_VALUE) stays negative, which gives a negative angle that
                // cos and sin still accept.
                double abs = (double) ((Math.abs(i4) % 360) * Math.PI);
                double d2 = abs / 180.0d;
                boolean z = formatEntry.getConnected();
                // Online peers sit on an inner ring at 0.48 of the radius with a 7 dp dot. Others
                // sit at 0.78 with a 5 dp dot.
                double d3 = (double) ((z ? 0.48f : 0.78f) * min);
                float cos = (float) (Math.cos(d2) * d3 + width);
                float sin = (float) (Math.sin(d2) * d3 + height);
                this.dotPaint.setColor(z ? -13669553 : -3900870);
                canvas2.drawCircle(cos, sin, dp(z ? 7.0f : 5.0f), this.dotPaint);
                i2 = i6;
            } else {
                x2.f_2.U0();
                throw null;
            }
        }
        canvas2.drawCircle(width, height, dp(5.0f), this.centerPaint);
        if (!this.scanning) {
            str = "Radar arrêté";
        } else if (this.peers.isEmpty()) {
            str = "Recherche autour de vous…";
        } else {
            String str4 = "";
            if (this.peers.size() > 1) {
                str4 = "s";
            }
            // The "s" is added only for more than one peer: "1 proche", "3 proches". The count
            // covers the whole peers list.
            str = this.peers.size() + " proche" + str4;
        }
        // The label baseline sits 2 dp below the bottom of the outer ring.
        canvas2.drawText(str, width, dp(2.0f) + f2, this.labelPaint);
    }

    @Override
    public final void onMeasure(int i, int i2) {
        // The view is always square and sized from the width spec. It is never smaller than the
        // suggested minimum, and it falls back to 220 dp when the size is 0.
        int size = View.MeasureSpec.getSize(i);
        if (size < getSuggestedMinimumWidth()) {
            size = getSuggestedMinimumWidth();
        }
        if (size <= 0) {
            size = (int) (220 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(size, size);
    }

    public final void setPeers(List<NearPeer> list) {
        b3.s_2.l(list, "list");
        // The list is kept as given, not copied, so later changes by the caller show up on the
        // next draw.
        this.peers = list;
        invalidate();
    }

    public final void setScanning(boolean z) {
        this.scanning = z;
        // The peer count in the description is fixed at this call; setPeers does not update it.
        String str = "Radar de proximité en cours, " + this.peers.size() + " appareil(s)";
        if (!z) {
            str = "Radar de proximité à l’arrêt. Appuyez sur Scanner l’entourage.";
        }
        setContentDescription(str);
        if (z) {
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

    public RadarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        b3.s_2.l(context, "context");
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(858745679);
        paint.setStrokeWidth(dp(1.2f));
        this.ringPaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setColor(573533007);
        paint2.setStrokeWidth(dp(1.0f));
        this.crossPaint = paint2;
        Paint paint3 = new Paint(1);
        paint3.setStyle(Paint.Style.FILL);
        paint3.setColor(-13669553);
        this.centerPaint = paint3;
        Paint paint4 = new Paint(1);
        paint4.setStyle(Paint.Style.FILL);
        this.sweepPaint = paint4;
        Paint paint5 = new Paint(1);
        paint5.setStyle(Paint.Style.FILL);
        this.dotPaint = paint5;
        Paint paint6 = new Paint(1);
        paint6.setColor(-10851745);
        paint6.setTextAlign(Paint.Align.CENTER);
        paint6.setTextSize(dp(11.0f));
        this.labelPaint = paint6;
        this.peers = b3.p_2.b;
    }
}
