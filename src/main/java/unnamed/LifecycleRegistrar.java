package unnamed;

import android.app.Activity;

/** Registers lifecycle callbacks on an activity. */
public final class LifecycleRegistrar {

  /**
   * Each call registers a fresh callbacks object, so calling twice registers two.
   */
  public static void registerCallbacks(Activity activity) {
    activity.registerActivityLifecycleCallbacks(new LifecycleTracker.ActivityCallbacks());
  }
}
