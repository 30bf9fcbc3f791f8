// Stands in for appcompat's package-private AppCompatDelegate.SerialExecutor.
package androidx.appcompat.app;

import androidx.activity.DispatchRunnable;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable r) {
        tasks.add(new DispatchRunnable(this, 1, r));
        if (active == null) scheduleNext();
    }

    /** Runs the next queued task, if any. */
    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) executor.execute(active);
    }
}
