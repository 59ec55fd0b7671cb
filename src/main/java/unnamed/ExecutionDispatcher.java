/*
 * Forwards work-completion callbacks to an executor. Each onExecuted call wraps the work id,
 * together with the stored database, schedulers and processor, in a WorkRunnable and queues it, so
 * that runnable runs on the executor rather than on the caller's thread.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.List;
import java.util.concurrent.Executor;

public final class ExecutionDispatcher implements ExecutionCallback {
    public final Executor executor;
    public final WorkDatabase workDatabase;
    public final List schedulers;
    public final WorkProcessor processor;

    public ExecutionDispatcher(Executor executor, WorkDatabase workDatabase, List schedulers, WorkProcessor processor) {
        this.executor = executor;
        this.workDatabase = workDatabase;
        this.schedulers = schedulers;
        this.processor = processor;
    }

    @Override
    public final void onExecuted(WorkId id, boolean needsReschedule) {
        this.executor.execute(new WorkRunnable(this.workDatabase, id, this.schedulers, this.processor, (byte) 3));
    }
}
