/*
 * Suspend lambda that calls updateState with the captured flow and timeout on the StateScope it
 * receives. create binds a new instance to a scope, and invoke builds such an instance and runs
 * its body directly.
 */
package unnamed;

public final class StateUpdateLambda extends SuspendLambda implements Function2 {
    public Object scope;
    public final FlowType flow;
    public final Long timeout;

    public StateUpdateLambda(FlowType flowType, Long l, Continuation2 continuation2) {
        this.flow = flowType;
        this.timeout = l;
        super(2, continuation2);
    }

    @Override
    public final Continuation2 create(Object obj, Continuation2 continuation2) {
        StateUpdateLambda stateUpdateLambda = new StateUpdateLambda(this.flow, this.timeout, continuation2);
        // The receiver is kept in scope for invokeSuspend to use.
        stateUpdateLambda.scope = obj;
        return stateUpdateLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call works on a fresh instance, so this object's own scope field is never changed.
        StateUpdateLambda stateUpdateLambda = (StateUpdateLambda) create((StateScope) obj, (Continuation2) obj2);
        Unit unit = Unit.INSTANCE;
        stateUpdateLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows when the incoming result holds a failure, before the state is updated.
        ResultKt.throwOnFailure(obj);
        StateScope stateScope = (StateScope) this.scope;
        stateScope.getClass();
        stateScope.updateState(this.flow, this.timeout);
        return Unit.INSTANCE;
    }
}
