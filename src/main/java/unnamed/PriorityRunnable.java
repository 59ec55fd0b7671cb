/*
 * Runs a wrapped task in a way picked by a mode byte fixed at construction. Mode 0 logs any
 * Exception instead of throwing it, 2 first sets the calling thread to default priority, 3
 * installs a fresh queue in ExecutorThreadLocal.pendingTasks, and any value outside 0 to 3 runs
 * the task through that queue. Only mode 1 reports the task's own toString.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;

public final class PriorityRunnable implements Runnable {
    public final byte mode;
    public final Runnable task;

    public PriorityRunnable(Runnable task, byte mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final String toString() {
        String result;
        switch (this.mode) {
            case 1:
                result = this.task.toString();
                break;
            default:
                result = super.toString();
        }

        return result;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                try {
                    this.task.run();
                } catch (Exception e) {
                    ErrorLogger.logError(e, "Executor", "Background execution failure.");
                }
                break;
            case 1:
                this.task.run();
                break;
            case 2:
                android.os.Process.setThreadPriority(0);
                this.task.run();
                break;
            case 3:
                ExecutorThreadLocal.pendingTasks.set(new ArrayDeque<>());
                this.task.run();
                break;
            default:
                // Needs a queue already set in pendingTasks, as a mode-3 run sets one.
                Deque queue = (Deque) ExecutorThreadLocal.pendingTasks.get();
                Checks.checkNotNull(queue);
                queue.add(this.task);
                // Only the outermost call drains the queue; nested calls just enqueue their task.
                if (queue.size() <= 1) {
                    Runnable next = this.task;
                    // For example, if task A enqueues B while running, B waits until A returns and
                    // then runs from this loop.
                    do {
                        next.run();
                        queue.removeFirst();
                        next = (Runnable) queue.peekFirst();
                    } while (next != null);
                }
        }
    }
}
