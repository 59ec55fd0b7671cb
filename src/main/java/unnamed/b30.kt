/*
 * Subclass of e50 whose c runs the parent producer block through a resumable continuation a30,
 * then requires producer.e.x() to be true. Otherwise it reports the awaitClose message through
 * ox.f and returns null. d rebuilds it with a new context, capacity and overflow while keeping e.
 */
package unnamed

class b30(
  val e: fn1,
  context: xk0,
  capacity: Int,
  onBufferOverflow: l00
) : e50(e, context, capacity, onBufferOverflow) {
  override fun c(scope: fl3, completion: fk0): Any? {
    var producer = scope
    val continuation: a30
    // A reused continuation carries the sign bit on its label; clear it.
    if (completion is a30 && (completion.d and Int.MIN_VALUE) != 0) {
      completion.d = completion.d - Int.MIN_VALUE
      continuation = completion
    } else {
      continuation = a30(this, completion as gk0)
    }
    // Label 0 marks a first entry and label 1 a return after super.c suspended; any other label is
    // rejected.
    val result = continuation.b
    val label = continuation.d
    if (label != 0) {
      if (label != 1) {
        ox.f("call to 'resume' before 'invoke' with coroutine")
        return null
      }
      // The producer is restored from the continuation, because the parameter is not the original
      // one on a resume.
      producer = continuation.a
      jw6.u(result)
    } else {
      jw6.u(result)
      continuation.a = producer
      // Label and producer are stored before super.c so a resume comes back to the x() check.
      continuation.d = 1
      val outcome = super.c(producer, continuation)
      val suspended = hl0.COROUTINE_SUSPENDED
      if (outcome === suspended) {
        return suspended
      }
    }

    if (producer.e.x()) {
      return b25.a
    }
    ox.f(
      "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" +
      "Otherwise, a callback/listener may leak in case of external cancellation.\n" +
      "See callbackFlow API documentation for the details.")
    return null
  }

  override fun d(context: xk0, capacity: Int, onBufferOverflow: l00): d50 {
    return b30(e, context, capacity, onBufferOverflow)
  }
}
