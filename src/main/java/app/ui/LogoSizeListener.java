/*
 * Lets a seek bar set the logo size ratio in ActivityHost's shared default style while the user
 * drags. When the touch ends, it applies that style and runs the owner's refresh once, in that
 * order.
 */
package app.ui;

import android.widget.SeekBar;

public final class LogoSizeListener implements SeekBar.OnSeekBarChangeListener {
    public final ActivityHost owner;

    public LogoSizeListener(ActivityHost owner) {
        this.owner = owner;
    }

    /**
     * Only user drags change the ratio: progress 0 gives 0.12 and progress 50 gives 0.62.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            ActivityHost.Companion.getClass();
            // The ratio grows by 0.01 per progress step, so progress 100 gives 1.12.
            ActivityHost.defaultStyle.logoSizeRatio = (progress / 100.0d) + 0.12d;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The style is applied and redrawn once on release, not on every step.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.owner.applyPendingStyle();
        this.owner.onRefresh.invoke();
    }
}
