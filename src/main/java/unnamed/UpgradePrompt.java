package unnamed;

import android.content.Context;
import android.content.Intent;

/** What a Pro gate shows a user without Pro: the subscription screen. */
public final class UpgradePrompt {
    private UpgradePrompt() {
    }

    public static void show(Context activity) {
        activity.startActivity(new Intent().setClassName(activity, "de.lorleren.android.noteeverything.ui.billing.BillingActivity"));
    }
}
