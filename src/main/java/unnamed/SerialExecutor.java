/*
 * Forwards each command to the delegate executor. If the delegate throws
 * RejectedExecutionException, the exception goes to the rejection handler instead of the caller;
 * any other exception propagates unchanged.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class SerialExecutor implements Executor {

    public final Executor delegate;
    public final RejectionHandler errorReporter;

    public SerialExecutor(Executor delegate, RejectionHandler errorReporter) {
        this.delegate = delegate;
        this.errorReporter = errorReporter;
    }

    @Override
    public final void execute(Runnable command) {
        RejectionHandler errorReporter = this.errorReporter;
        try {
            delegate.execute(command);
        } catch (RejectedExecutionException e) {
            errorReporter.handleRejection(e);
        }
    }
}
