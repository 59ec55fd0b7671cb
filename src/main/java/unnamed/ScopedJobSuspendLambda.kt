/*
 * Runs fj0 with the calling coroutine's job while owner.O is true, then clears owner.O and owner.M
 * and passes any cancellation to mutexLock.a, whichever way the call ends.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

internal suspend fun CoroutineScope.runScopedJob(
    owner: hj0,
    target: c35,
    spec: wz,
    successDelayMillis: Long
)
{
    val mutexLock = owner.L
    var cancellation: CancellationException? = null
    val job = coroutineContext.job
    try {
        owner.O = true
        owner.I.f(
            nz2.Default,
            fj0(target, owner, spec, successDelayMillis, job, null) as (suspend Any?.() -> Unit)
        )
        mutexLock.b()
    } catch (e: CancellationException) {
        // Kept so the finally block can hand the cause to mutexLock.a; the rethrow lets the caller
        // still see the cancellation.
        cancellation = e
        throw e
    } finally {
        owner.O = false
        mutexLock.a(cancellation)
        owner.M = false
    }
}
