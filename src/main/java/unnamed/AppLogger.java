package unnamed;

import android.util.Log;

/**
 * The app's logger. Content providers start before the Application, so an instance is there from
 * the start; the Application may put its own in its place.
 */
public class AppLogger {

    public static final String TAG = "NoteEverything";

    public static AppLogger instance = new AppLogger();

    public AppLogger() {
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
