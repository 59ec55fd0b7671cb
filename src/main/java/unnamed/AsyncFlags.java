package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Whether speech recognition is available, checked once per process in the background. Work on
 * the one executor runs in order, so a task queued after the check sees its result.
 */
public final class AsyncFlags {
    public static volatile Boolean supported;
    public static boolean checkStarted;
    public static final Executor executor = Executors.newSingleThreadExecutor();

    private AsyncFlags() {
    }
}
