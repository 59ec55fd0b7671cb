package unnamed;

import android.content.Context;

/** Converts density-independent pixels to pixels of the context's display. */
public final class Dimensions {
    private Dimensions() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
