package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

/** Window insets for the editors' views in the edge-to-edge layout. */
public final class ChecklistUtils {
    private ChecklistUtils() {
    }

    /** Hands the insets of the view with the given id, if the layout has it, to the listener. */
    public static void setInsetsListener(Activity activity, int viewId, OnApplyWindowInsetsListener listener) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(view, listener);
        }
    }

    /** The app draws behind the system bars from Android 15 on. */
    public static boolean isEdgeToEdge(Activity activity) {
        return activity.getApplicationInfo().targetSdkVersion >= 35 && android.os.Build.VERSION.SDK_INT >= 35;
    }

    /** Sets the top and bottom padding that are given; null keeps the view's own. */
    public static void updatePadding(View view, Integer top, Integer bottom) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), top == null ? view.getPaddingTop() : top,
                    view.getPaddingRight(), bottom == null ? view.getPaddingBottom() : bottom);
        }
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A tablet: the smallest screen width is 600 dp or more. */
    public static boolean isTablet(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
