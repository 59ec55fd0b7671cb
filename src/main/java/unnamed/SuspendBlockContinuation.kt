/*
 * Holds four suspend bodies, and create keeps the label so each copy runs the same body. Label 0
 * builds a dq3 task from the captured values and returns task.e. Label 1 claims scope as tq3 under
 * its lock, registers an observer, adds recomposer.y to the shared tz3.z set, invalidates
 * recompose scopes and runs an action. Label 2 adds an su3 observer to a lifecycle and suspends
 * until it resumes. Label 3 reads events from a channel in a loop and applies position deltas.
 * Labels 1 and 2 undo their registrations after completion or failure. Every branch stores its
 * resume state in block and callback before it suspends.
 */
package unnamed

// Several suspend blocks share this class; the label picks the block to run.
class SuspendBlockContinuation : in4, fn1 {
  /**
   * False until the first invokeSuspend; once true, a call is handled as a resume and does not
   * restart the body.
   */
  var started: Boolean = false
  val label: Byte
  /**
   * Cast per label: ld4 for 0, tq3 for 1, ee2 for 2, lw4 for 3.
   */
  val scope: Any?
  val coroutineScope: Any?
  val payload: Any?

  // Captured values at first, then the values kept across a suspension.
  var block: Any? = null
  var callback: Any? = null

  /**
   * Used only for label 0, the one body that needs the captured block and callback.
   */
  constructor(
    block: sx1,
    callback: bq3,
    scope: ld4,
    coroutineScope: w37,
    payload: gx1?,
    completion: fk0
  ): super(2, completion) {
    this.label = 0
    this.block = block
    this.callback = callback
    this.scope = scope
    this.coroutineScope = coroutineScope
    this.payload = payload
  }

  /**
   * Used for labels 1 to 3, where block and callback start null; create fills callback from the
   * lambda argument for labels 1 and 3.
   */
  constructor(scope: Any?, coroutineScope: Any?, payload: Any?, completion: fk0, label: Byte) : super(2, completion) {
    this.label = label
    this.scope = scope
    this.coroutineScope = coroutineScope
    this.payload = payload
  }

  /**
   * Label 1 stores value as callback, later read as gl0, and label 3 stores it as the j54
   * receiver. Label 2 ignores value. Any label above 2 becomes 3.
   */
  override fun create(value: Any?, completion: fk0): fk0 {
    return when(label) {
      0.toByte() -> {
        SuspendBlockContinuation(block as sx1, callback as bq3, scope as ld4, coroutineScope as w37, payload as gx1?, completion)
      }

      1.toByte() -> {
        SuspendBlockContinuation(scope, coroutineScope, payload, completion, 1).apply {
          this.callback = value
        }
      }

      2.toByte() -> {
        SuspendBlockContinuation(scope, coroutineScope, payload, completion, 2)
      }

      else -> {
        SuspendBlockContinuation(scope, coroutineScope, payload, completion, 3).apply {
          this.callback = value
        }
      }
    }
  }

  operator override fun invoke(p1: Any?, p2: Any?): Any? {
    return (create(p1, p2 as fk0) as SuspendBlockContinuation).invokeSuspend(b25.a)
  }

  override fun invokeSuspend(value: Any?): Any? {
    when(label) {
      0.toByte() -> {
        var result: Any? = null
        val suspended = hl0.COROUTINE_SUSPENDED
        val started = this.started
        if (started) {
          if (started) {
            jw6.u(value)
            // On resume, the value task.e produced is returned unchanged.
            result = value
          } else {
            ox.f("call to 'resume' before 'invoke' with coroutine")
          }
        } else {
          jw6.u(value)
          val source = block as sx1
          // The last argument is true only when payload is non-null.
          val task = dq3(source, (callback as bq3).c.a, 0, source, scope as ld4, coroutineScope as w37, payload != null)
          this.started = true
          val outcome = task.e(this)
          result = if (outcome === suspended) suspended else outcome
        }

        return result
      }

      1.toByte() -> {
        val suspended = hl0.COROUTINE_SUSPENDED
        val started = this.started
        val job: x62
        val handle: zj2
        var failure: Throwable? = null
        if (!started) {
          jw6.u(value)
          // Resolved before the lock is taken; this job becomes recomposer.d and is compared
          // against it again in cleanup.
          job = x00.d((callback as gl0).p())
          val recomposer = scope as tq3
          // The checks run in order: a stored error e is rethrown first, then a state at or before
          // ShuttingDown, then an existing d rejects the start; only after all three pass is the
          // job claimed.
          synchronized(recomposer.c) {
            val error = recomposer.e
            if (error != null) {
              throw error
            }
            if ((recomposer.u.getValue() as qq3).compareTo(qq3.ShuttingDown) <= 0) {
              throw IllegalStateException("Recomposer shut down")
            }
            if (recomposer.d != null) {
              throw IllegalStateException("Recomposer already running")
            }
            recomposer.d = job
            if (recomposer.y() != null) {
              oe0.a("called outside of runRecomposeAndApplyChanges")
            }
          }
          // The observer is added to pe4.h under pe4.c, and handle wraps it so that handle.c() in
          // cleanup can act on it.
          val observer = ma(recomposer, 14)
          pe4.b(pe4.a)
          synchronized(pe4.c) {
            pe4.h = ja0.L(pe4.h, observer)
          }
          handle = zj2(observer, 8)
          val info = recomposer.y
          var stateFlow: ih4
          var current: be3
          var updated: be3
          // Appends the recomposer's info to the shared linked set, retrying until the swap succeeds.
          do {
            // Each key maps to mg2(previous, next), with g17.d marking both ends, and be3 holds
            // the first key, the last key and the map. For example, {A} holds A→(end,end);
            // appending B gives A→(end,B) and B→(A,end), with last B. The loop stops when nothing
            // changed or the j compare-and-set succeeds.
            stateFlow = tq3.z
            current = stateFlow.getValue() as be3
            val sentinel = g17.d
            val links = current.c
            // An info already present leaves the set as is, and the loop ends without a write.
            if (links.containsKey(info)) {
              updated = current
            } else if (current.isEmpty()) {
              val map = links.a(info, mg2(sentinel, sentinel))
              updated = be3(info, info, map)
            } else {
              val last = current.b
              val entry = links.get(last)!! as mg2
              val map = links.a(last, mg2(entry.a, info)).a(info, mg2(last, sentinel))
              updated = be3(current.a, info, map)
            }
          } while (current !== updated && !stateFlow.j(current, updated))
          var outcome: Any? = null
          try {
            // D() is taken under the lock, but the scopes are walked after it is released.
            val compositions = synchronized(recomposer.c) {
              recomposer.D()
            }
            val size = compositions.size
            for (i in 0 until size) {
              for (item in (compositions.get(i) as ze0).f.c) {
                val recomposeScope = if (item is nq3) item else null
                if (recomposeScope != null) {
                  val composition = recomposeScope.a
                  if (composition != null) {
                    composition.s(recomposeScope, null)
                  }
                }
              }
            }
            val action = t(coroutineScope as sq3, payload as zb, null, 12)
            // Job and handle are saved before tn6.e so the resume path at the else branch can
            // recover them for cleanup.
            this.callback = job
            this.block = handle
            this.started = true
            outcome = tn6.e(action, this)
          } catch (e: Throwable) {
            failure = e
          }
          // While suspended, cleanup is deferred until the resume returns here.
          if (failure == null && outcome === suspended) {
            return suspended
          }
        } else {
          if (!started) {
            ox.f("call to 'resume' before 'invoke' with coroutine")
            return null
          }
          handle = this.block as zj2
          job = this.callback as x62
          try {
            jw6.u(value)
          } catch (e: Throwable) {
            failure = e
          }
        }

        // Runs after completion or failure, not while suspended.
        handle.c()
        val recomposer = scope as tq3
        synchronized(recomposer.c) {
          // d is cleared only while it still holds this job, so a job claimed by another run is
          // left in place.
          if (recomposer.d === job) {
            recomposer.d = null
          }
          if (recomposer.y() != null) {
            oe0.a("called outside of runRecomposeAndApplyChanges")
          }
        }
        pv6.f(recomposer.y)
        // Rethrown only after handle, lock state and recomposer.y are dealt with.
        if (failure != null) {
          throw failure
        }
        return b25.a
      }

      2.toByte() -> {
        val unit = b25.a
        val lifecycle = scope as ee2
        val suspended = hl0.COROUTINE_SUSPENDED
        val started = this.started
        val jobRef: is3
        val observerRef: is3
        var failure: Throwable? = null
        if (!started) {
          jw6.u(value)
          // An already destroyed lifecycle returns without registering anything.
          if ((lifecycle as pe2).d == de2.DESTROYED) {
            return unit
          }
          // Empty holders: observerRef is filled below and jobRef is handed to su3, so cleanup can
          // reach whatever they hold.
          jobRef = is3()
          observerRef = is3()
          var outcome: Any? = null
          try {
            val state = de2.STARTED
            val parentScope = coroutineScope as gl0
            val action = payload as `is`
            // Saved before any call that can suspend, so a resume finds both holders.
            this.block = jobRef
            this.callback = observerRef
            this.started = true
            val continuation = s30(1, td2.e(this))
            continuation.t()
            val startEvent = ce2.ON_START
            // The event taken from ae2.a for STARTED is passed to the observer next to ON_START.
            val upEvent = ae2.a(state)
            val mutex = a03()
            val observer = su3(startEvent, jobRef, parentScope, upEvent, continuation, mutex, action)
            observerRef.a = observer
            lifecycle.a(observer)
            // If r() gives the suspended marker, cleanup waits for the resume.
            outcome = continuation.r()
          } catch (e: Throwable) {
            failure = e
          }
          if (failure == null && outcome === suspended) {
            return suspended
          }
        } else {
          if (!started) {
            ox.f("call to 'resume' before 'invoke' with coroutine")
            return null
          }
          observerRef = this.callback as is3
          jobRef = this.block as is3
          try {
            jw6.u(value)
          } catch (e: Throwable) {
            failure = e
          }
        }

        // Cancels the started job and removes the observer, on completion or failure.
        val job = jobRef.a as x62?
        if (job != null) {
          job.cancel(null)
        }
        val observer = observerRef.a as ke2?
        if (observer != null) {
          lifecycle.b(observer)
        }
        if (failure != null) {
          throw failure
        }
        return unit
      }

      else -> {
        val logic = coroutineScope as l54
        val eventRef = payload as is3
        val node = scope as lw4
        val suspended = hl0.COROUTINE_SUSPENDED
        val started = this.started
        var outcome: Any?
        var ref: is3
        val receiver: j54
        if (started) {
          if (!started) {
            ox.f("call to 'resume' before 'invoke' with coroutine")
            return null
          }
          ref = this.block as is3
          receiver = this.callback as j54
          jw6.u(value)
          outcome = value
        } else {
          jw6.u(value)
          receiver = this.callback as j54
          // The first event's position is applied once before any channel read.
          val delta = logic.i(logic.e((eventRef.a as jw4).a))
          val nodeLogic = node.a
          nodeLogic.g(nodeLogic.e(receiver.a(1, nodeLogic.h(nodeLogic.d(delta)))))
          // An event whose c flag is set ends the body with b25.a and no channel read.
          if ((eventRef.a as jw4).c) {
            return b25.a
          }
          val channel = node.f
          this.callback = receiver
          this.block = eventRef
          this.started = true
          // Awaits the next element of node.f; callback and block were saved first so a resume
          // restores receiver and eventRef.
          outcome = tn6.e(r(channel, null, 19), this)
          if (outcome === suspended) {
            return suspended
          }
          ref = eventRef
        }

        while (true) {
          // ref is eventRef, so the received element replaces the current event.
          ref.a = outcome
          val event = eventRef.a as jw4
          val tracker = node.e
          val time = event.b
          // Example: x = 1.0f (0x3F800000) and y = 2.0f (0x40000000) pack to 0x3F80000040000000;
          // shr 32 gives back 1.0f and the mask gives back 2.0f.
          val packed = event.a
          // The packed position holds x in the high 32 bits and y in the low 32 bits.
          (tracker.b as g65).a(Float.fromBits((packed shr 32).toInt()), time)
          (tracker.c as g65).a(Float.fromBits((packed and 0xffffffffL).toInt()), time)
          // A further element polled from the channel is also fed to the tracker and merged into
          // the current event with a(next).
          val next = lw4.e(node.f)
          if (next != null) {
            val nextTracker = node.e
            val nextTime = next.b
            val nextPacked = next.a
            (nextTracker.b as g65).a(Float.fromBits((nextPacked shr 32).toInt()), nextTime)
            (nextTracker.c as g65).a(Float.fromBits((nextPacked and 0xffffffffL).toInt()), nextTime)
            eventRef.a = (eventRef.a as jw4).a(next)
          }
          val delta = logic.i(logic.e((eventRef.a as jw4).a))
          val nodeLogic = node.a
          nodeLogic.g(nodeLogic.e(receiver.a(1, nodeLogic.h(nodeLogic.d(delta)))))
          if ((eventRef.a as jw4).c) {
            return b25.a
          }
          val channel = node.f
          this.callback = receiver
          this.block = eventRef
          this.started = true
          outcome = tn6.e(r(channel, null, 19), this)
          // On suspension the loop exits and returns the marker; the resume path re-enters the
          // loop with the new value.
          if (outcome === suspended) {
            break
          }
          ref = eventRef
        }
        return suspended
      }
    }
  }
}
