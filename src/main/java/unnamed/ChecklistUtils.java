package unnamed;

import android.app.Activity;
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

    /** Sets the click listener of the view with the given id, if the layout has it. */
    public static void setClickAction(Activity activity, int viewId, View.OnClickListener listener) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
