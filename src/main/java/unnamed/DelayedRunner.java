/*
 * Keeps at most one delayed task on a scheduled executor. Each call to schedule cancels the
 * earlier pending task before queueing a new one.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedRunner {

  public DelayedRunner(
      ScheduledAction runnable, Executor executor, ScheduledExecutorService scheduledExecutorService) {
    this.owner = runnable;
    this.executor = executor;
    this.scheduler = scheduledExecutorService;
    this.scheduledTime = -1L;
  }

  /**
   * cancel(false) lets a task that has already started run to completion. Only a task that is
   * still waiting is dropped.
   */
  public final void cancelPending() {
    if (this.pendingTask != null && !this.pendingTask.isDone()) {
      this.pendingTask.cancel(false);
    }
  }

  /**
   * Negative delays are clamped to zero, so schedule(-5) queues the task to run as soon as the
   * scheduler allows. scheduledTime is reset to -1 each time, as in the constructor.
   */
  public final void schedule(long delayMs) {
    this.cancelPending();
    this.scheduledTime = -1L;
    this.pendingTask =
        this.scheduler.schedule(
            new DelayedRunnerTask(this, (byte) 0), Math.max(0L, delayMs), TimeUnit.MILLISECONDS);
  }

  public final Executor executor;
  public final ScheduledExecutorService scheduler;
  public final ScheduledAction owner;
  public volatile long scheduledTime;

  public volatile ScheduledFuture pendingTask;
}
