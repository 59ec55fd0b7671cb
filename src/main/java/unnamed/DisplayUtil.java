package unnamed;

import android.content.Context;

/** Sizes given in dp as pixels of the screen. */
public final class DisplayUtil {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
