package androidx.emoji2.text;

/**
 * The app's multi-kind UI runnable (see n_2) under the name PlaybackCompletionListener uses.
 */
public class PlayerStateTask extends n_2 {
    public PlayerStateTask(Object a, Object b, Object c, int kind) {
        super(a, b, c, kind);
    }
}
