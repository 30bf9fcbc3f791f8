package threads;

import kotlin.jvm.functions.Function0;

/** kotlin.concurrent.thread's Thread: runs the block when started (ChatFragment's only helper here). */
public final class BackgroundTask extends Thread {
    private final Function0 block;

    public BackgroundTask(Function0 block) {
        this.block = block;
    }

    @Override
    public void run() {
        this.block.invoke();
    }
}
