/*
 * Runs one suspending step: it takes the next index from owner, writes it into scope, and emits
 * key to the collector. Then, if notify is set, it offers an IndexedEntry to owner's events. label
 * tracks progress: 0 before the index request, 1 while waiting for the index, and 2 while waiting
 * for the emit. Each suspension point saves its state in fields first, so a resume re-enters
 * invokeSuspend with the awaited result and continues from the matching branch.
 */
package unnamed

class EmitSuspendLambda(
    @JvmField val scope: IntHolder,
    @JvmField val owner: IndexedStore,
    @JvmField val key: Any?,
    @JvmField val notify: Boolean,
    completion: Continuation?
) : SuspendLambda(2, completion), Function2 {

    @JvmField
    var pendingHolder: IntHolder? = null

    @JvmField
    var label: Byte = 0

    @JvmField
    var result: Any? = null

    /**
     * Each run gets a fresh copy, with the receiver collector stored in result.
     */
    override fun create(value: Any?, completion: Continuation?): Continuation {
        val lambda = EmitSuspendLambda(scope, owner, key, notify, completion)
        lambda.result = value
        return lambda
    }

    override fun invoke(receiver: Any?, completion: Any?): Any? {
        return (create(receiver as ValueCollector, completion as Continuation) as EmitSuspendLambda)
            .invokeSuspend(Unit)
    }

    override fun invokeSuspend(outcome: Any?): Any? {
        var current = outcome
        val state = label.toInt()
        val suspended = CoroutineState.COROUTINE_SUSPENDED
        if (state != 2) {
            val target: IntHolder
            val collector: ValueCollector
            if (state != 0) {
                if (state != 1) {
                    CoroutineErrors.fail("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                // This branch resumes after the index request suspended, so current holds the
                // index that request produced.
                target = pendingHolder!!
                collector = result as ValueCollector
                ResultChecks.throwOnFailure(current)
            } else {
                ResultChecks.throwOnFailure(current)
                collector = result as ValueCollector
                val nextIndex = owner.nextIndex()
                result = collector
                pendingHolder = scope
                label = 1
                val index = nextIndex.next(this)
                if (index === suspended) {
                    return suspended
                }
                current = index
                target = scope
            }
            // For example, an index of 7 sets scope.value to 7. A result that is not a Number
            // throws here.
            target.value = (current as Number).toInt()
            result = null
            pendingHolder = null
            label = 2
            if (collector.emit(key, this) === suspended) {
                return suspended
            }
        } else {
            ResultChecks.throwOnFailure(current)
        }
        if (notify) {
            // A null key is recorded with hash 0, and the entry carries the index stored in scope.
            owner.events.offer(IndexedEntry(key, key?.hashCode() ?: 0, scope.value))
        }
        return Unit
    }
}
