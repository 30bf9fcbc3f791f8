/*
 * Starts and stops voice recording for one chat. The toggle either stops the running recording
 * through the screen, or hands a kind-1 start task to the screen's onRequestRecordAudio callback.
 * The start task sets up a MediaRecorder writing an m4a file in the cache directory. It stores the
 * recorder, file, chat and start time in NearHubScreen's static fields, then posts a 60-second
 * stop and a RecordTicker on the shared main handler before reopening the chat.
 */
package app.ui;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import java.io.File;
import kotlin.ResultKt;

/**
 * Kind 0 toggles recording, and kind 1 starts it. Recording state sits in static NearHubScreen
 * fields, so at most one recording exists across all chat screens.
 */
public final class VoiceRecordTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final int kind;

    public final NearHubScreen screen;

    public final String chatKey;

    public final String peerName;

    public VoiceRecordTask(NearHubScreen screen, String chatKey, String peerName, int kind) {
        super(0);
        this.kind = kind;
        this.screen = screen;
        this.chatKey = chatKey;
        this.peerName = peerName;
    }

    @Override
    public Object invoke() {
        switch(this.kind) {
            case 0:
                dispatch();
                return kotlin.Unit.INSTANCE;
            default:
                dispatch();
        }
        return kotlin.Unit.INSTANCE;
    }

    public final void dispatch() {
        String viewPeerName = this.peerName;
        String viewChatKey = this.chatKey;
        NearHubScreen chatFragment = this.screen;
        switch(this.kind) {
            case 0:
                // A null recorder means no recording is running. A non-null one is stopped, not
                // restarted.
                if (NearHubScreen.recorder != null) {
                    chatFragment.stopRecording();
                } else {
                    // The new task keeps this chat's key and peer name, so the recording is tied
                    // to this chat when it starts.
                    VoiceRecordTask vrt = new VoiceRecordTask(chatFragment, viewChatKey, viewPeerName, 1);
                    chatFragment.onRequestRecordAudio.invoke(vrt);
                }
                break;
            default:
                // Starting while a recording already exists does nothing.
                if (NearHubScreen.recorder == null) {
                    androidx.appcompat.app.AppCompatActivity context = chatFragment.activity;
                    // The millisecond timestamp in the name keeps each file distinct, as in
                    // vocal-<millis>.m4a.
                    File file = new File(context.getCacheDir(), "vocal-" + System.currentTimeMillis() + ".m4a");
                    MediaRecorder mr;

                    // API 31 (S) and later use the constructor that takes a Context. Older
                    // releases only have the no-argument constructor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        mr = new MediaRecorder(context);
                    } else mr = new MediaRecorder();
                    try {
                        // MediaRecorder needs this order: source, format, encoder and its
                        // settings, output file, then prepare and start. Any other order throws
                        // IllegalStateException. The settings are 22050 Hz AAC at 32 kbit/s.
                        mr.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        mr.setAudioSamplingRate(22050);
                        mr.setAudioEncodingBitRate(32000);
                        mr.setOutputFile(file.getAbsolutePath());
                        mr.prepare();
                        mr.start();
                    } catch (Exception e) {
                        // A failure while releasing is wrapped and dropped, so the toast for the
                        // original error still shows.
                        try {
                            mr.release();
                        } catch (Throwable releaseError) {
                            ResultKt.createFailure(releaseError);
                        }
                        String message = e.getMessage();
                        // A null exception message falls back to a generic reason.
                        chatFragment.toast("Micro indisponible : ".concat(message == null ? "permission ou mat\u00e9riel" : message));
                        // Leaves the switch before any static field is set, so recorder stays null
                        // and a later toggle tries to start again.
                        break;
                    }
                    // The static state is set only after start() succeeds, so a failed start
                    // leaves no partial recording state.
                    NearHubScreen.recorder = mr;
                    NearHubScreen.recordFile = file;
                    NearHubScreen.recordChatKey = viewChatKey;
                    NearHubScreen.recordPeerName = viewPeerName;
                    NearHubScreen.recordStartMs = System.currentTimeMillis();
                    float[] waveLevels = NearHubScreen.waveLevels;
                    int length = waveLevels.length;
                    // Resets every wave level to 0.08 before the new recording begins.
                    for (int i = 0; i < length; i++) {
                        waveLevels[i] = 0.08f;
                    }
                    chatFragment.toast("Enregistrement\u2026 appuyez sur \u25a0 pour envoyer");

                    // Recording is capped at 60 s
                    Runnable saveRunnable = chatFragment::stopRecording;
                    Handler handler = NearHubScreen.mainHandler;
                    // recordTick holds the pending stop runnable. Any earlier one is removed, so
                    // only one 60-second stop is pending.
                    Runnable previousStop = NearHubScreen.recordTick;
                    if (previousStop != null) {
                        handler.removeCallbacks(previousStop);
                    }
                    NearHubScreen.recordTick = saveRunnable;
                    // After 60000 ms the main handler runs stopRecording on the screen.
                    handler.postDelayed(saveRunnable, 60000L);

                    Runnable updateRunnable = new RecordTicker(chatFragment);
                    // stopRecordTask holds the ticker runnable. The earlier one is removed before
                    // the new one is posted at once.
                    Runnable previousTicker = NearHubScreen.stopRecordTask;
                    if (previousTicker != null) {
                        handler.removeCallbacks(previousTicker);
                    }
                    NearHubScreen.stopRecordTask = updateRunnable;
                    handler.post(updateRunnable);

                    // Reopens the chat for the recorded key and peer name, with false as the third
                    // argument.
                    chatFragment.openChat(viewChatKey, viewPeerName, false);
                }
        }
    }
}
