/*
 * Runs one of three suspend bodies, chosen by label, and each passes this continuation to a call
 * on target. Labels 0 and 1 call h on target.b, and any other label calls target.a. invoke makes a
 * fresh copy through create and starts it with b25.a. The first run sets started, so a later
 * resume only passes the value through jw6.u and returns b25.a.
 */
package unnamed

class ScopedSuspendBlock(
  val target: c62,
  completion: fk0,
  val label: Byte
): in4(2, completion), fn1 {
  var started: Boolean = false
  /**
   * Copies target and label and ignores value; any label other than 0 or 1 becomes 2, which picks
   * the same branch.
   */
  override fun create(value: Any?, completion: fk0): fk0 {
    return when(label) {
      0.toByte() -> {
        ScopedSuspendBlock(target, completion, 0)
      }

      1.toByte() -> {
        ScopedSuspendBlock(target, completion, 1)
      }

      else -> {
        ScopedSuspendBlock(target, completion, 2)
      }
    }
  }

  override fun invoke(p1: Any?, p2: Any?): Any? {
    return (create(p1, p2 as fk0) as ScopedSuspendBlock).invokeSuspend(b25.a)
  }

  override fun invokeSuspend(value: Any?): Any? {
    var result: Any? = b25.a
    val suspended = hl0.COROUTINE_SUSPENDED
    when(label) {
      0.toByte() -> {
        if (started) {
          if (started) {
            jw6.u(value)
          } else {
            ox.f("call to 'resume' before 'invoke' with coroutine")
            result = null
          }
        } else {
          jw6.u(value)
          val task = target.b
          // Set before the delegated call so that a resume takes the resumed path instead of
          // starting again.
          started = true
          // A return from h other than the suspended marker is dropped, and the result stays
          // b25.a.
          if (task.h(this) === suspended) {
            result = suspended
          }
        }

        return result
      }

      1.toByte() -> {
        if (started) {
          if (started) {
            jw6.u(value)
          } else {
            ox.f("call to 'resume' before 'invoke' with coroutine")
            result = null
          }
        } else {
          jw6.u(value)
          val task = target.b
          started = true
          if (task.h(this) === suspended) {
            result = suspended
          }
        }

        return result
      }

      else -> {
        if (started) {
          if (started) {
            jw6.u(value)
          } else {
            ox.f("call to 'resume' before 'invoke' with coroutine")
            result = null
          }
        } else {
          jw6.u(value)
          started = true
          if (target.a(this) === suspended) {
            result = suspended
          }
        }

        return result
      }
    }
  }
}
