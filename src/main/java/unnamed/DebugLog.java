package unnamed;

import android.util.Log;

/** Debug messages of the app. */
public final class DebugLog {

    private DebugLog() {
    }

    public static void log(String message) {
        Log.d(AppLogger.TAG, message);
    }
}
