/*
 * Applies ActivityStyler to each activity as soon as it is created, after a null check on the
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityCreatedObserver extends ActivityLifecycleAdapter {

    @Override 
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activity.getClass();
        int flags = StyleConfig.flags;
        ActivityStyler.apply(activity);
    }
}
