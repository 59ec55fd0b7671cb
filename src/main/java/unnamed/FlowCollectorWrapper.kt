/*
 * Wraps a downstream ValueCollector in one of two modes, chosen by the constructor. In mode 0 it
 * drops a value equal to the last forwarded one, which is kept in the shared ValueRef. In mode 1
 * it forwards every value and stores any failure thrown downstream in the ValueRef before
 * rethrowing it.
 */
package unnamed

class FlowCollectorWrapper : ValueCollector {
    private var mode: Int = 0
    private var collector: ValueCollector? = null
    private var state: ValueRef? = null

    constructor(
        distinctFlow: DistinctFlow,
        state: ValueRef,
        collector: ValueCollector
    ) {
        this.state = state
        this.collector = collector
        this.mode = 0
    }

    constructor(
        collector: ValueCollector,
        state: ValueRef
    ) {
        this.state = state
        this.collector = collector
        this.mode = 1

    }

    override suspend fun emit(value: Any?) {
        if (this.mode == 0) {
            // forwards a value only when it differs from the previously forwarded one
            val currentValue = state!!.value
            // Sentinels.NONE means nothing has been forwarded yet, so the first value always
            // passes, even null; later values are compared with equals.
            if (currentValue === Sentinels.NONE || currentValue != value) {
                state!!.value = value
                collector!!.emit(value)
            }

        } else {
            // remembers a failure of the downstream collector before rethrowing it
            try {
                collector!!.emit(value)
            } catch (e: Throwable) {
                state!!.value = e
                throw e
            }
        }
    }
}
