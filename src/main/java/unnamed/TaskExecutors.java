/*
 * Blocks the calling thread until a Task finishes or a time limit passes, then either returns
 * normally or rethrows the task's outcome. Task continuations run on a single-thread executor
 * created when the class loads, so they can proceed even while the main thread is waiting.
 */
package unnamed;

import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public abstract class TaskExecutors {

   /**
    * Single-threaded executor on which task continuations are run while waiting.
    */
   public static final ExecutorService EXECUTOR;

   static {
      AtomicLong counter = new AtomicLong(1L);
      CountingThreadFactory threadFactory = new CountingThreadFactory(counter);
      // With an unbounded queue, the discard policy only comes into play after shutdown; queued
      // continuations run one at a time, in order.
      ThreadPoolExecutor.DiscardPolicy policy = new ThreadPoolExecutor.DiscardPolicy();
      LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
      TimeUnit unit = TimeUnit.MILLISECONDS;
      ExecutorService executor = Executors.unconfigurableExecutorService(new ThreadPoolExecutor(1, 1, 0L, unit, queue, threadFactory, policy));
      Runtime runtime = Runtime.getRuntime();
      ExecutorShutdownHook hook = new ExecutorShutdownHook(executor, (byte)1);
      Thread hookThread = new Thread(hook, "Crashlytics Shutdown Hook for awaitEvenIfOnMainThread task continuation executor");
      runtime.addShutdownHook(hookThread);
      EXECUTOR = executor;
   }

   // Waits a bounded time for the task, shorter when called on the main thread
   public static void awaitTask(Task task) throws InterruptedException, TimeoutException {
      CountDownLatch latch = new CountDownLatch(1);
      TaggedHandler2 handler = new TaggedHandler2(latch, (byte)17);
      ExecutorService executor = EXECUTOR;
      task.continueWith(executor, handler);
      Looper mainLooper = Looper.getMainLooper();
      Looper currentLooper = Looper.myLooper();
      // The wait is 3000 ms on the main looper's thread and 4000 ms elsewhere; the await result is
      // ignored and the outcome is read from the task instead.
      if(mainLooper == currentLooper) {
         TimeUnit unit = TimeUnit.MILLISECONDS;
         latch.await(3000L, unit);
      } else {
         TimeUnit unit = TimeUnit.MILLISECONDS;
         latch.await(4000L, unit);
      }

      // A successful task's result is fetched and discarded; a task still incomplete after the
      // wait gives a TimeoutException, and a failed one has its exception passed to
      // ExceptionUnwrapper.rethrow.
      if(task.isSuccessful()) {
         task.getResult();
      } else if(task.isCanceled()) {
         throw new CancellationException("Task is already canceled");
      } else if(!task.isComplete()) {
         throw new TimeoutException();
      } else {
         ExceptionUnwrapper.rethrow(task.getException());
      }
   }
}
