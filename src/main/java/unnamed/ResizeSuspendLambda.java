/*
 * Suspend block that applies a new width and height to a ResizableHost: create binds the same
 * target size to a new continuation, and invoke runs that copy at once.
 */
package unnamed;

public final class ResizeSuspendLambda extends SuspendBlock implements BinaryFunction {

    public final ResizableHost owner;
    public final int newWidth;
    public final int newHeight;

    public ResizeSuspendLambda(ResizableHost owner, int newWidth, int newHeight, Continuation2 continuation) {
        super(2, continuation);
        this.owner = owner;
        this.newWidth = newWidth;
        this.newHeight = newHeight;
    }

    @Override
    public final Continuation2 create(Object obj, Continuation2 continuation) {
        int width = this.newWidth;
        int height = this.newHeight;
        return new ResizeSuspendLambda(this.owner, width, height,  continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ResizeSuspendLambda) create((TaskScope) obj, (Continuation2) obj2)).invokeSuspend(VoidValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed incoming result is handed to throwOnFailure before any state changes.
        ResultChecks.throwOnFailure(obj);
        ResizableHost owner = this.owner;
        SizeState sizeState = owner.size;
        // Flow state is cleared only when the size really changes. Example: going from 100x50 to
        // 100x60 resets it, while 100x50 to 100x50 skips the reset but still resizes and
        // invalidates.
        if (((IntState) sizeState.width).intValue() != this.newWidth || ((IntState) sizeState.height).intValue() != this.newHeight) {
            FlowHolder flowHolder = owner.flowHolder;
            flowHolder.reset();
            flowHolder.value = null;
        }
        sizeState.resize(this.newWidth, this.newHeight);
        sizeState.cached = null;
        Invalidator invalidator = owner.invalidator;
        // The invalidator is optional and is skipped when null.
        if (invalidator != null) {
            invalidator.invalidate();
        }
        return VoidValue.INSTANCE;
    }
}
