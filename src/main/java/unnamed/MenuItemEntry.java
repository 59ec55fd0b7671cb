/*
 * Holds one menu entry's text, optional icon, order and enabled flag, all resolved from resources
 * once at construction.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class MenuItemEntry {
    public final CharSequence text;
    public final Drawable icon;
    public final int order;
    public final boolean enabled;

    public MenuItemEntry(Resources resources, int textRes, int iconRes, int order, boolean enabled) {
        text = resources.getText(textRes);
        // -1 means no icon, leaving icon null.
        if (iconRes != -1) {
            icon = resources.getDrawable(iconRes, null);
        } else {
            icon = null;
        }
        this.order = order;
        this.enabled = enabled;
    }
}
