/*
 * A coroutine body that first sets scope to the target that host gives for source at startTime. It
 * then animates scope with a ValueUpdater and a FinishCallback built from the same objects.
 * started marks that this setup has run, so a resume after the animation suspended only rethrows
 * any failure and returns Unit.
 */
package unnamed

class MeasureSuspendLambda(
    @JvmField val scope: AnimatableFloat,
    @JvmField val host: FlingHost,
    @JvmField val source: MotionSource,
    @JvmField val startTime: Long,
    @JvmField val config: MotionConfig,
    completion: Continuation?
) :
    SuspendLambda(2, completion), Function2 {

    @JvmField
    var started = false

    @JvmField
    var value: Any? = null

    override fun create(value: Any?, completion: Continuation?): Continuation {
        val suspendedLambda =
            MeasureSuspendLambda(scope, host, source, startTime, config, completion)
        suspendedLambda.value = value
        return suspendedLambda
    }

    override fun invoke(receiver: Any?, completion: Any?): Any? {
        return (create(receiver as MotionScope, completion as Continuation) as MeasureSuspendLambda)
            .invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        if (started) {
            ResultChecks.throwOnFailure(result)
        } else {
            ResultChecks.throwOnFailure(result)
            val motionScope = value as MotionScope
            val end = host.targetFor(source, startTime)
            // scope already holds this target when animateValue is called.
            scope.value = end
            val updater = ValueUpdater(host, scope, config, motionScope)
            val callback = FinishCallback(host, scope, source, 2)
            // This is set before the call that can suspend, so a resume skips the setup.
            started = true
            val outcome = scope.animateValue(updater, callback, this)
            val suspended = CoroutineState.COROUTINE_SUSPENDED
            if (outcome === suspended) {
                return suspended
            }
        }
        return Unit
    }
}
