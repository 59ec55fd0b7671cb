/*
 * Completes a wrapped future once, with a value or an error, and then drops its references.
 * Finalization fails a future that was never completed. The completed flag is set even when no
 * completer is attached.
 */
package unnamed;

public final class FutureCompleter {
    public boolean completed;
    public Object value;
    public CancelableFuture completer;
    public CompletionFuture future;

    public final void set(Object result) {
        this.completed = true;

        if (this.completer != null) {
            // The fields are cleared only when the delegate accepts the result, so a refused set
            // keeps them.
            boolean wasSet = this.completer.delegate.set(result);
            if (wasSet) {
                this.value = null;
                this.completer = null;
                this.future = null;
            }
        }
    }

    public final void setException(Throwable t) {
        this.completed = true;

        if (this.completer != null) {
            boolean wasSet = this.completer.delegate.setException(t);
            if (wasSet) {
                this.value = null;
                this.completer = null;
                this.future = null;
            }
        }
    }

    @Override
    public final void finalize() {
        // A completer still pending at collection is failed, with the stored value quoted as the
        // tag, so waiters are not left without an outcome.
        if (this.completer != null && !this.completer.delegate.isDone()) {
            this.completer.delegate.setException(new FutureException("The completer object was garbage collected - this future would otherwise never complete. The tag was: " + this.value, (byte) 1));
        }

        if (!this.completed && this.future != null) {
            this.future.set(null);
        }
    }
}
