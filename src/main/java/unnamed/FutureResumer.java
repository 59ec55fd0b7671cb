/*
 * Bridges a blocking Future to a continuation. run waits for the future and resumes the
 * continuation with the value, or with a FailureResult wrapping the failure cause, or cancels it
 * if the future was cancelled. Mode 0 waits inline with its own interrupt-tolerant loop. Any other
 * mode hands the wait to FutureHelper.awaitResult.
 */
package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureResumer implements Runnable {
    public final PendingFuture future;

    public final ResumableContinuation continuation;

    /**
     * Chooses the waiting path in run: 0 loops on get itself, and any other value uses
     * FutureHelper.awaitResult.
     */
    public final byte mode;

    public FutureResumer(PendingFuture pendingFuture, ResumableContinuation continuation, byte mode) {
        this.future = pendingFuture;
        this.mode = mode;
        this.continuation = continuation;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    ResumableContinuation continuation = this.continuation;
                    Future future = this.future;
                    // Checked before waiting, so a cancelled future ends in
                    // continuation.cancel(null) rather than get throwing CancellationException.
                    if (future.isCancelled()) {
                        continuation.cancel(null);
                    } else {
                        boolean observedInterrupt = false;
                        try {
                            Object result;
                            try {
                                // Loops until get returns a value or throws ExecutionException.
                                // Each interrupt is only recorded and the wait is retried, so an
                                // interrupt never abandons the future.
                                for (;;) {
                                    try {
                                        result = future.get();
                                        break;
                                    } catch (InterruptedException e) {
                                        observedInterrupt = true;
                                    }
                                }
                            } finally {
                                // Restore the interrupt swallowed while waiting.
                                if (observedInterrupt) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                            // Reached only after the interrupt flag has been restored, so the
                            // continuation runs on a thread whose interrupt status is visible
                            // again.
                            continuation.resumeWith(result);
                        } catch (ExecutionException e) {
                            Throwable cause = e.getCause();
                            if (cause == null) throw null;
                            // Failures reach the continuation as a value rather than an exception:
                            // the cause is wrapped and passed through the same resumeWith used for
                            // success.
                            continuation.resumeWith(new FailureResult(cause));
                        }
                    }
                    break;
                }
            default:
                {
                    ResumableContinuation continuation = this.continuation;
                    Future future = this.future;
                    if (future.isCancelled()) {
                        continuation.cancel(null);
                    } else {
                        try {
                            Object distributionState = FutureHelper.awaitResult(future);
                            continuation.resumeWith(distributionState);
                        } catch (ExecutionException exception) {
                            Throwable cause = exception.getCause();
                            // A failure without a cause cannot be wrapped, so it escapes run as a
                            // MissingCauseException instead of resuming the continuation.
                            if (cause == null) {
                                MissingCauseException missingCause = new MissingCauseException();
                                StackTraceHelper.sanitize(missingCause, StackTraceHelper.class.getName());
                                throw missingCause;
                            }
                            continuation.resumeWith(new FailureResult(cause));
                        }
                    }
                }
        }
    }
}
