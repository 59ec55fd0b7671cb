/*
 * Watchdog thread that waits up to timeoutMillis on a latch with a count of one. If the wait runs
 * out or the thread is interrupted, it calls the callback's onTimeout and then sets timedOut. The
 * callback is held weakly, so once it has been collected it gets no call and timedOut stays false.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class TimeoutWatchdog extends Thread {
    public final long timeoutMillis;
    public final WeakReference<TimeoutCallback> callbackRef;

    public final CountDownLatch startedLatch;
    public boolean timedOut;

    public TimeoutWatchdog(TimeoutCallback callback, long timeoutMillis) {
        this.callbackRef = new WeakReference<>(callback);
        this.timeoutMillis = timeoutMillis;
        this.startedLatch = new CountDownLatch(1);
        this.timedOut = false;
        // The thread starts inside the constructor, so the timeout begins counting as soon as the
        // object exists.
        start();
    }

    @Override
    public final void run() {
        try {
            boolean conditionSatisfied = startedLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);

            if (!conditionSatisfied) {
                TimeoutCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onTimeout();
                    // Set on the watchdog thread only after onTimeout returns.
                    timedOut = true;
                }
            }
        } catch (InterruptedException e) {
            TimeoutCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onTimeout();
                timedOut = true;
            }
        }
    }
}
