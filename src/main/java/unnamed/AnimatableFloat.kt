/*
 * Animates a float value toward zero, one step per frame, inside a coroutine. animateValue rejects
 * a second call while one is running, reads an optional duration scale from the coroutine context,
 * and runs a DecayStep on the context's frame clock each frame until the absolute value drops
 * below 0.01. A FinalStep then handles any nonzero remainder.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.math.abs

class AnimatableFloat(
    stateFactory: StateFactory
) {
    val valueHolder = stateFactory.create(SharedDefaults.policy)
    var value: Float = 0.0f
    var animating = false
    var startTime = Long.MIN_VALUE
    var startValue: FloatVector = zeroValue

    suspend fun animateValue(consumer: DeltaConsumer, onFrame: FrameListener) {
        if (animating) {
            Errors.fail("animateToZero called while previous animation is running")
        }

        val durationScale = coroutineContext[DurationScaleKey.INSTANCE]
        // With no scale in the context the factor is 1. A factor of 0 ends the loop after its
        // first frame, whatever the value is then.
        val factor = durationScale?.scaleFactor() ?: 1.0f

        animating = true

        try {
            // one animation step per frame until the value is close to zero
            while (abs(value) >= 0.01f) {
                FrameClocks.of(coroutineContext).withFrame(DecayStep(this, factor, consumer))
                onFrame.invoke()
                if (0.0f == factor)
                    break
            }
            if (0.0f == abs(value))
                return

            // a last frame for the remaining value
            FrameClocks.of(coroutineContext).withFrame(FinalStep(this, consumer, 5.toByte()))
            onFrame.invoke()
        } finally {
            // Reset in finally so a cancelled or failing frame still clears the animating flag;
            // otherwise the check at the top would fire on every later call.
            startValue = zeroValue
            animating = false
            startTime = Long.MIN_VALUE
        }
    }

    companion object {
        val zeroValue = FloatVector(0.0f)
    }
}
