/*
 * A flow stage that carries a coroutine context, a buffer capacity and an overflow strategy, with
 * subclasses supplying produce and create. Collecting hands the collector and this stage to a
 * suspend block run in a new scope. fuse merges requested settings into this stage's own. It
 * returns this same object when nothing changes, and otherwise asks the subclass's create for a
 * new stage. toString lists only the settings that differ from their defaults.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ChannelFlow implements FusibleFlowSource {
    public final CoroutineCtx context;
    public final int capacity;
    public final OverflowStrategy onBufferOverflow;

    public ChannelFlow(CoroutineCtx context, int capacity, OverflowStrategy onBufferOverflow) {
        this.context = context;
        this.capacity = capacity;
        this.onBufferOverflow = onBufferOverflow;
    }

    @Override
    public Object collect(Collector collector, ContinuationRef continuation) {
        // If the scope suspends, the suspend marker is passed up to the caller unchanged; any
        // other result is replaced by the unit value.
        Object result = ScopeRunner.runInScope(new SuspendBlock(collector, this, null, (byte) 2), continuation);
        return result == SuspendState.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
    }

    public abstract ChannelFlow create(CoroutineCtx context, int capacity, OverflowStrategy onBufferOverflow);

    public DataFlow getChannel() {
        return null;
    }

    public abstract Object produce(ProducerScopeHandle scope, ContinuationRef continuation);

    @Override
    public final DataFlow fuse(CoroutineCtx context, int capacity, OverflowStrategy onBufferOverflow) {
        CoroutineCtx newContext = context.plus(this.context);
        // Capacities are combined only when the request uses the suspend strategy; any other
        // requested strategy keeps the requested capacity and replaces this stage's strategy.
        if (onBufferOverflow == OverflowStrategy.SUSPEND) {
            // Combine capacities; -3 and -2 are special values that defer to the other side.
            if (this.capacity != -3) {
                // If this stage's capacity is -3, the requested one is kept; if the requested one
                // is -3, this stage's is used; a -2 on this side keeps the requested value.
                if (capacity == -3) {
                    capacity = this.capacity;
                } else if (this.capacity != -2) {
                    if (capacity == -2) {
                        capacity = this.capacity;
                    } else {
                        // Two plain capacities add, e.g. 64 + 64 = 128; a sum past the int range
                        // wraps negative and is clamped to Integer.MAX_VALUE.
                        capacity += this.capacity;
                        if (capacity < 0) {
                            capacity = Integer.MAX_VALUE;
                        }
                    }
                }
            }
            // Under a suspending request, the strategy stays this stage's own.
            onBufferOverflow = this.onBufferOverflow;
        }
        // A request that changes nothing returns this stage, so no new stage is allocated.
        if (EqualityUtils.areEqual(newContext, this.context) && capacity == this.capacity
                && onBufferOverflow == this.onBufferOverflow) {
            return this;
        }
        return this.create(newContext, capacity, onBufferOverflow);
    }

    @Override
    public String toString() {
        ArrayList arrayList = new ArrayList<>(4);
        // Defaults are left out: the empty context, capacity -3 and the suspend strategy, so a
        // stage with capacity 64 prints as Name[capacity=64].
        if (this.context != EmptyContext.INSTANCE) {
            arrayList.add("context=" + this.context);
        }

        if (this.capacity != -3) {
            arrayList.add("capacity=" + this.capacity);
        }

        if (this.onBufferOverflow != OverflowStrategy.SUSPEND) {
            arrayList.add("onBufferOverflow=" + this.onBufferOverflow);
        }

        return StringHelpers.appendAndBuild(new StringBuilder(this.getClass().getSimpleName()).append('['),
                ListCopier.joinToString(arrayList, ", ", null, null, null, 62), ']');
    }
}
