/*
 * Runnable bound to a BleMeshManager: mode 0 clears the manager's sending flag and then drains its
 * write queue, and any other mode sends a hello.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;


public final class SessionResetTask implements Runnable {

    public SessionResetTask(BleMeshManager manager, final int mode) {
        this.mode = mode;
        this.owner = manager;
    }

    public final int mode;
    public final BleMeshManager owner;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                BleMeshManager mgr = owner;
                Intrinsics.checkNotNullParameter(mgr, "this$0");
                // sending is cleared before the drain starts.
                mgr.sending = false;
                mgr.drainWriteQueue();
                return;
            }
            default: {
                BleMeshManager mgr = owner;
                Intrinsics.checkNotNullParameter(mgr, "this$0");
                mgr.sendHello();
                return;
            }
        }
    }
}
