/*
 * A byte kind fixed at construction picks one of several unrelated suspend routines, and invoke
 * runs it. Each routine casts state and argument to the types it expects, so passing the wrong
 * objects for a kind fails with ClassCastException. The backup routine does its work on the
 * calling dispatcher and switches to Dispatchers.Main for every UI step.
 */
package unnamed

import android.util.Log
import androidx.preference.Preference
import de.lorleren.android.noteeverything.preferences.BackupRestoreFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation

/**
 * The primary constructor is private, and the two public constructors differ only in whether state
 * is given. The continuation parameter is accepted but never stored.
 */
class MultiStepSuspendTask private constructor(
  private val kind: Byte,
  private val state: Any?,
  private val argument: Any?,
  continuation: Continuation<Unit>?,
) {
  constructor(argument: Any?, continuation: Continuation<Unit>?, kind: Byte) :
    this(kind = kind, state = null, argument = argument, continuation = continuation)

  constructor(
    state: Any?,
    argument: Any?,
    continuation: Continuation<Unit>?,
    kind: Byte,
  ) : this(kind = kind, state = state, argument = argument, continuation = continuation)

  /**
   * Any kind outside 0 to 5, for example 9 or -1, falls through to the join routine. Only kind 3
   * uses the caller's scope.
   */
  suspend operator fun invoke(scope: CoroutineScope) {
    when (kind.toInt()) {
      0 -> runPreferenceTask()
      1 -> runSessionsTask()
      2 -> runLoopTask()
      3 -> runRetryTask(scope)
      4 -> runForegroundTask()
      5 -> runCounterTask()
      else -> runJoinTask()
    }
  }

  /**
   * There are three UI outcomes: no backup source, an empty list, or a sorted list shown through
   * an adapter.
   */
  private suspend fun runPreferenceTask() {
    val preference = argument as Preference
    val fragment = state as BackupRestoreFragment
    val context = fragment.requireContext()
    val file = BackupHolder.forContext(context)
    if (file == null) {
      withContext(Dispatchers.Main) { FragmentSuspendTask(fragment, null, 1)(this) }
    } else {
      val list = try {
        file.run(false)
      } catch (e: Exception) {
        // Listing the backups failed; the preference is not re-enabled here
        withContext(Dispatchers.Main) { PairSuspendTask(preference, fragment, null, 2)(this) }
        return
      }
      val array = list.toTypedArray()
      // Entries are ordered by name with String.compareTo, which is case-sensitive, so "B" sorts
      // before "a".
      Arrays.sort(array) { a, b ->
        a.name.compareTo(b.name)
      }
      if (array.isEmpty()) {
        withContext(Dispatchers.Main) { FragmentSuspendTask(fragment, null, 0)(this) }
      } else {
        val context2 = Objects.requireNonNull(fragment.requireContext())
        val adapter = MultiArrayAdapter(context2, 2131493044, 2131296642, array, 0)
        adapter.callback = ContextAction(context2, 16)
        withContext(Dispatchers.Main) { PairSuspendTask(fragment, adapter, null, 1)(this) }
      }
    }
    // This runs after both the missing-source and the listed paths, but not after the early return
    // in the catch.
    withContext(Dispatchers.Main) { SingleSuspendTask(preference, null, 1)(this) }
  }

  private suspend fun runSessionsTask() {
    val sessions = state as xe1
    val settings = sessions.b
    val map = df1.b()
    // If no subscriber value's a.o() is true, the routine returns before it reads any setting.
    if (map.values.none { it.a.o() }) {
      Log.d("FirebaseSessions", "No Sessions subscribers. Not listening to lifecycle events.")
      return
    }
    settings.b()
    // Local setting first, then the remote one; enabled when neither is set
    val enabled = settings.a.b() ?: settings.b.b() ?: true
    if (!enabled) {
      Log.d("FirebaseSessions", "Sessions SDK disabled. Not listening to lifecycle events.")
      return
    }
    val app = sessions.a
    val listener = v15()
    app.a()
    app.j.add(listener)
  }

  private suspend fun runLoopTask() {
    val target = argument as el3
    val source = state as gh4
    source.a(c30(target, 2))
  }

  private suspend fun runRetryTask(scope: CoroutineScope) {
    val owner = argument as sw2
    try {
      // The loop checks isActive before each pass. The finally block clears owner.h however the
      // loop ends, whether by cancellation or by an exception.
      while (scope.coroutineContext.isActive) {
        val event = owner.g.d()
        val sizeLarge = owner.c.U(6.0f)
        val sizeSmall = owner.c.U(1.0f)
        owner.d(owner.a, event, sizeLarge, sizeSmall)
      }
    } finally {
      owner.h = null
    }
  }

  private suspend fun runForegroundTask() {
    val data = argument as j84
    val repository = state as qb4
    try {
      // On success the routine returns at once, so the rest runs only after this update throws.
      repository.e.b(ob4(repository, null, 1))
      return
    } catch (exception: Exception) {
      Log.d("FirebaseSessions", (StringBuilder()).append("App foregrounded, failed to update data. Message: ").append(exception.message).toString())
    }
    // The routine goes on only when repository.d(data) returns true. It then stores a copy of data
    // holding the new session in h before it launches the follow-up work.
    if (!repository.d(data)) {
      return
    }
    val session = repository.b.a(data.a)
    repository.h = j84.a(data, session, null, null, 4)
    val sink = repository.c
    l52.h(tn6.a(sink.e), null, null, q84(sink, session, null), 3)
    repository.e(session.a, nb4.FALLBACK)
  }

  private suspend fun runCounterTask() {
    val holder = argument as c84
    val remaining = (holder.e as uj5).b as AtomicInteger
    // Because the do-while stops only when the decrement reaches exactly zero, a start of 0 would
    // step past it. A start of 3 runs the block three times.
    check(remaining.get() > 0)
    do {
      (holder.b as CoroutineScope).coroutineContext.ensureActive()
      @Suppress("UNCHECKED_CAST")
      val block = holder.c as suspend (Any?) -> Unit
      // A fresh item is fetched on each pass, and the block runs once per item.
      val item = (holder.d as p00).d()
      block(item)
    } while (remaining.decrementAndGet() != 0)
  }

  private suspend fun runJoinTask() {
    val job = state as x62
    // next.c() runs only after the job has finished.
    job.join()
    val next = argument as rj3
    next.c()
  }
}
