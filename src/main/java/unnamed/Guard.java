package unnamed;

import android.os.Build;

/**
 * Guards the calls that need notification channels (API 26): NotificationChannelHelper checks
 * before each channel it creates.
 */
public final class Guard {
    public static void check() {
        if (Build.VERSION.SDK_INT < 26) {
            throw new IllegalStateException("Notification channels need API 26, this is " + Build.VERSION.SDK_INT);
        }
    }
}
