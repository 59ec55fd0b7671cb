/*
 * Wraps an InnerFuture and passes listener, get, done and string calls straight to it. It holds
 * the FutureCompleter that created it only through a weak reference, so it does not keep that
 * completer alive. Cancelling first cancels the inner future. Only if that succeeds and the
 * completer is still reachable does it then clear the completer's value and completer fields and
 * call set(null) on its future.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CancelableFuture implements ObservableFuture {

    public final InnerFuture delegate;
    public final WeakReference owner;

    public CancelableFuture(FutureCompleter completer) {
        delegate = new InnerFuture(this);
        owner = new WeakReference(completer);
    }

    @Override
    public final void addListener(Runnable runnable, Executor executor) {
        delegate.addListener(runnable, executor);
    }

    @Override
    public final boolean cancel(boolean z) {
        FutureCompleter owner = (FutureCompleter) this.owner.get();
        // The completer is already held in a local here, so once fetched it stays reachable
        // through the cleanup below.
        boolean cancelled = delegate.cancel(z);
        if (cancelled && owner != null) {
            owner.value = null;
            owner.completer = null;
            owner.future.set(null);
        }
        return cancelled;
    }

    @Override
    public final Object get() {
        return delegate.get();
    }

    @Override
    public final boolean isCancelled() {
        // Cancellation is recognised by the sentinel stored in the delegate's value rather than by
        // asking the delegate.
        return delegate.value instanceof CancellationSentinel;
    }

    @Override
    public final boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public final String toString() {
        return delegate.toString();
    }

    @Override
    public final Object get(long j, TimeUnit timeUnit) throws InterruptedException, TimeoutException {
        return delegate.get(j, timeUnit);
    }
}
