/*
 * Resumption frame for owner.process. It stores the resumed result, sets the sign bit of label,
 * and re-enters process with itself as the frame.
 */
package unnamed;

public final class SuspendingContinuation extends BaseContinuation {
    public PendingItem frame;
    public Object result;
    public int label;
    public final FlowSource owner;

    public SuspendingContinuation(FlowSource owner, BaseContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit leaves the lower 31 bits of label unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.owner.process(this);
    }
}
