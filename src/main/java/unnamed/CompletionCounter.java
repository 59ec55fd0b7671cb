/*
 * Holds a group of pending tasks and an atomically updatable count of those not yet complete,
 * which starts at the number of tasks.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class CompletionCounter {
	public final PendingTask[] tasks;
	// Updated through COUNT_UPDATER, which looks this field up by name.
	private volatile int notCompletedCount$volatile;

	
	public static final AtomicIntegerFieldUpdater COUNT_UPDATER;
	
	static {
		COUNT_UPDATER = AtomicIntegerFieldUpdater.newUpdater(CompletionCounter.class, "notCompletedCount$volatile");
    }
	
	public CompletionCounter(PendingTask[] tasks) {
		this.tasks = tasks;
		// An empty array starts the count at zero.
		notCompletedCount$volatile = tasks.length;
	}
}
