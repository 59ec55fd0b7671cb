package unnamed;

/**
 * Handle linking a child to its parent job.
 */
public interface ChildJob extends DisposableHandle {
    boolean isCancellationCause(Throwable cause);

    Job getParent();
}
