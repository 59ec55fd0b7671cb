package unnamed;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import de.lorleren.android.noteeverything.util.AnalyticsHelper;

/** What every editor does with its screen and its options menu. */
public final class MenuHelper {
    private MenuHelper() {
    }

    public static void onCreate(Activity activity, String screenName) {
        AnalyticsHelper.getInstance().trackScreen(activity);
    }

    /**
     * The actions that the title bar configuration keeps active (NEActivity.addMenuItem orders
     * them below 500) show as title bar buttons; the others go to the overflow menu.
     */
    public static void onPrepareMenu(Activity activity, Menu menu, String screenName) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setShowAsAction(item.getOrder() < 500 ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }
}
