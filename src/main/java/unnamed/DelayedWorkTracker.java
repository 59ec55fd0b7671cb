/*
 * Holds the given scheduler and AppLogger together with a new, empty HashMap named for pending
 * work.
 */
package unnamed;

import java.util.HashMap;

public final class DelayedWorkTracker {
    /**
     * Log tag built once through WorkLogger.
     */
    public static final String TAG = WorkLogger.tag("DelayedWorkTracker");
    public final WorkScheduler scheduler;
    public final AppLogger clock;
    public final HashMap pendingWork;

    public DelayedWorkTracker(WorkScheduler scheduler, AppLogger clock, TaskRunner runner) {
        this.scheduler = scheduler;
        this.clock = clock;
        this.pendingWork = new HashMap<>();
    }
}
