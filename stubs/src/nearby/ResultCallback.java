// Stands in for Nearby's internal result listener of a client call: completes the call's TaskCompletionSource.
package nearby;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ResultCallback implements OnCompleteListener<Void> {
    public final TaskCompletionSource<Void> source;

    public ResultCallback(TaskCompletionSource<Void> source) {
        this.source = source;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            source.trySetResult(null);
        } else {
            source.trySetException(task.getException());
        }
    }
}
