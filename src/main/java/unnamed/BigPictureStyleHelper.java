/*
 * Static pass-throughs for a Notification.BigPictureStyle: each method hands its single argument,
 * an Icon, the show-when-collapsed flag or a content description, unchanged to the matching
 * platform setter.
 */
package unnamed;

import android.app.Notification;
import android.graphics.drawable.Icon;

public abstract class BigPictureStyleHelper {

    public static void setBigPicture(Notification.BigPictureStyle style, Icon icon) {
        style.bigPicture(icon);
    }

    public static void setShowBigPictureWhenCollapsed(
            Notification.BigPictureStyle style, boolean show) {
        style.showBigPictureWhenCollapsed(show);
    }

    public static void setContentDescription(Notification.BigPictureStyle style, CharSequence desc) {
        style.setContentDescription(desc);
    }
}
