/*
 * Wraps one FirebaseCrashlytics instance with collection switched on, exposing non-fatal exception
 * recording and breadcrumb messages. getInstance returns null until initialize has run, and each
 * initialize call replaces the wrapper.
 */
package de.lorleren.android.noteeverything.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsHelper {
    private static CrashlyticsHelper instance;

    private FirebaseCrashlytics crashlytics;

    private CrashlyticsHelper() {
        crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
    }

    public static void initialize() {
        instance = new CrashlyticsHelper();
    }

    public static CrashlyticsHelper getInstance() {
        return instance;
    }

    public void logNonFatal(Throwable throwable) {
        crashlytics.recordException(throwable);
    }

    public void logMessage(String message) {
        crashlytics.log(message);
    }

}
