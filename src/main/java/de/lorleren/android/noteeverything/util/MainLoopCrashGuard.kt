/*
 * Lets the app keep running after certain NullPointerExceptions thrown by the framework's text
 * editor magnifier code on the main thread. It does this by replacing the default
 * uncaught-exception handler. A matching crash is logged as non-fatal, and the main Looper is then
 * re-entered from inside the handler. Every other exception goes to the previously installed
 * handler.
 */
package de.lorleren.android.noteeverything.util

import android.os.Looper

object MainLoopCrashGuard {

    fun install() {
        val mainThread = Looper.getMainLooper().thread
        // Captured before replacing it, so non-matching crashes still reach the earlier handler.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            if (thread === mainThread && isKnownEditorMagnifierNpe(throwable)) {
                CrashlyticsHelper.getInstance()?.logNonFatal(throwable)
                resumeMainLoop(previousHandler)
                return@setDefaultUncaughtExceptionHandler
            }

            previousHandler?.uncaughtException(thread, throwable)
        }
    }

    private fun resumeMainLoop(previousHandler: Thread.UncaughtExceptionHandler?) {
        // Runs on the main thread inside the handler; each further matching NPE is logged and the
        // loop is started again.
        while (true) {
            try {
                Looper.loop()
                return
            } catch (throwable: Throwable) {
                if (isKnownEditorMagnifierNpe(throwable)) {
                    CrashlyticsHelper.getInstance()?.logNonFatal(throwable)
                    continue
                }

                previousHandler?.uncaughtException(Thread.currentThread(), throwable)
                // Any other exception goes to the previous handler, if one exists, and the loop is
                // not resumed.
                return
            }
        }
    }

    private fun isKnownEditorMagnifierNpe(throwable: Throwable): Boolean {
        if (throwable !is NullPointerException) {
            return false
        }

        // Matches when any stack frame is in an inner class of android.widget.Editor and is one of
        // three named methods.
        return throwable.stackTrace.any { frame ->
            frame.className.startsWith("android.widget.Editor$") &&
                (
                    frame.methodName == "updateMagnifier" ||
                        frame.methodName == "obtainMagnifierShowCoordinates" ||
                        frame.methodName == "getLineForOffset"
                    )
        }
    }
}
