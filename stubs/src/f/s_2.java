// Stands in for appcompat's package-private AppCompatDelegate.SerialExecutor; a() is its scheduleNext().
package f;

import androidx.activity.DispatchRunnable;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class s_2 implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public s_2(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable r) {
        tasks.add(new DispatchRunnable(this, 1, r));
        if (active == null) a();
    }

    /** Runs the next queued task, if any. */
    public synchronized void a() {
        active = tasks.poll();
        if (active != null) executor.execute(active);
    }
}
