/*
 * Continuation that stores a resumed result and re-enters the owning suspending operation.
 */
package unnamed;

public final class ResultContinuation extends ContinuationBase {
    public final SuspendingOperation owner;
    public Object result;
    public int label;
    public SuspendingOperation firstArg;
    public Object secondArg;

    public ResultContinuation(final SuspendingOperation owner, final Continuation2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override // unnamed.ContinuationBase
    public final Object invokeSuspend(final Object obj) {
        this.result = obj;
        // Flags the continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        // Re-enters execute with a null first argument and this continuation, which now carries
        // the result and the flagged label.
        return this.owner.execute(null, this);
    }
}
