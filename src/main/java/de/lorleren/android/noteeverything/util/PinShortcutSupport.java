package de.lorleren.android.noteeverything.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Probes once whether the system supports pinning shortcuts.
 * 
 */
public final class PinShortcutSupport {

    /**
     * volatile so a result written on the executor thread is seen by readers on other threads.
     * sLoading is only touched under the class lock.
     */
    private static volatile Boolean sSupported;
    private static boolean sLoading;
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private PinShortcutSupport() {
    }

    /** Cached result from the last probe, or {@code null} if not probed yet. */
    public static Boolean getCached() {
        return sSupported;
    }

    /** Whether the launcher supports pinning shortcuts. Only meaningful after {@link #load} has completed. */
    public static boolean isSupported() {
        return Boolean.TRUE.equals(sSupported);
    }

    /**
     * Runs the probe on a background thread if not already done, then posts {@code onLoaded} on the main thread. If
     * already loaded, does not post (caller can check {@link #getCached()} / {@link #isSupported()} directly).
     */
    public static void load(final Context context, final Runnable onLoaded) {
        if (sSupported != null) {
            return;
        }
        synchronized (PinShortcutSupport.class) {
            if (sLoading) {
                // The single-thread executor runs this after the pending probe, so onLoaded is
                // posted only once sSupported is set.
                sExecutor.execute(() -> sMainHandler.post(onLoaded));
                return;
            }
            sLoading = true;
        }
        // Application context so the queued task does not keep an Activity reachable.
        final Context appContext = context.getApplicationContext();
        sExecutor.execute(() -> {
            boolean supported = false;
            try {
                supported = ShortcutManagerCompat.isRequestPinShortcutSupported(appContext);
            } catch (RuntimeException ignored) {
                // treat as not supported
            }
            // A failing probe is cached as false and never retried.
            sSupported = supported;
            synchronized (PinShortcutSupport.class) {
                sLoading = false;
            }
            sMainHandler.post(onLoaded);
        });
    }
}
