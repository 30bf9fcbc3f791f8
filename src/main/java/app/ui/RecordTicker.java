/*
 * All ticker state is static on NearHubScreen, so only the instance stored in stopRecordTask keeps
 * ticking. Any other instance returns on its next run without posting itself again.
 */
package app.ui;

import android.media.MediaRecorder;
import android.widget.TextView;

/**
 * Recording ticker of the chat's voice notes: while NearHubScreen.recorder records, it reads the
 * current amplitude, shifts it into NearHubScreen.waveLevels (oldest level dropped), copies the levels
 * into the visible WaveformView, updates the timer text and posts itself again every 120 ms.
 * It stops by itself once the recording has ended (recorder null or a different stopRecordTask).
 */
public final class RecordTicker implements Runnable {
    public static final long PERIOD_MS = 120L;
    public final NearHubScreen fragment;

    public RecordTicker(NearHubScreen fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        MediaRecorder recorder = NearHubScreen.recorder;
        if (recorder == null || NearHubScreen.stopRecordTask != this) {
            return;
        }
        // Scaling by 1.6 and clamping to 0.08 to 1 keeps silence visible and saturates loud input.
        // Amplitude 0 gives 0.08, 10000 gives about 0.49, and 20480 or more gives 1.
        float level;
        try {
            // getMaxAmplitude() is 0..32767 since the previous call.
            level = Math.max(0.08f, Math.min(1f, recorder.getMaxAmplitude() / 32767f * 1.6f));
        } catch (RuntimeException e) {
            // If the recorder throws, the bar shows the floor level and the ticker keeps running.
            level = 0.08f;
        }
        float[] levels = NearHubScreen.waveLevels;
        if (levels.length > 0) {
            // Shifts left by one in place; arraycopy handles the overlapping range, so the newest
            // level always ends up last.
            System.arraycopy(levels, 1, levels, 0, levels.length - 1);
            levels[levels.length - 1] = level;
        }
        WaveformView wave = NearHubScreen.waveformView;
        if (wave != null) {
            float[] bars = wave.barHeights;
            // Copying only the shorter length keeps arrays of different sizes from throwing.
            System.arraycopy(levels, 0, bars, 0, Math.min(bars.length, levels.length));
            wave.invalidate();
        }
        TextView timer = NearHubScreen.recordTimerView;
        if (timer != null) {
            timer.setText(NearHubScreen.formatDuration(System.currentTimeMillis() - NearHubScreen.recordStartMs));
        }
        // A stale or ended run has already returned above, so it never reaches this post, and that
        // is how the loop ends.
        NearHubScreen.mainHandler.postDelayed(this, PERIOD_MS);
    }
}
