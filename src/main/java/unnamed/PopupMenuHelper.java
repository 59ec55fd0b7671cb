/*
 * Shows a menu popup anchored to a view. getPopup builds the popup on first use, picking
 * StandardMenuPopup or CascadingMenuPopup from the smallest display dimension, and caches it until
 * dismiss clears it. overlapAnchor, gravity and adapter are copied into the popup only when it is
 * built, so later changes reach only the next popup. show can offset the popup and set its
 * epicenter before showing it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupMenuHelper {
    public final MenuBuilder menu;
    public boolean overlapAnchor;
    public final Context context;
    public final boolean overflowOnly;
    public final int defStyleAttr;
    public final int defStyleRes;
    public PopupWindow.OnDismissListener onDismissListener;
    public MenuAdapter adapter;
    public View anchorView;
    public int gravity = Gravity.START;
    public final ItemClickListener itemClickListener = new ItemClickListener(this);
    public MenuPopup popup;

    public PopupMenuHelper(int defStyleAttr, int defStyleRes, MenuBuilder menu, Context context, View anchorView, boolean overflowOnly) {
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.defStyleAttr = defStyleAttr;
        this.defStyleRes = defStyleRes;
    }

    /**
     * Dropping the cached popup makes the next show build a fresh one; the listener is then
     * notified if set.
     */
    public void dismiss() {
        popup = null;
        PopupWindow.OnDismissListener onDismissListener = this.onDismissListener;
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public final void show(int forceX, int forceY, boolean scrollable, boolean forceShowIcon) {
        MenuPopup popup = getPopup();
        popup.setForceShowIcon(forceShowIcon);

        if (scrollable) {
            // With an absolute RIGHT gravity resolved for the anchor's layout direction, the x
            // offset moves left by the anchor's width.
            if ((Gravity.getAbsoluteGravity(gravity, anchorView.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                forceX -= anchorView.getWidth();
            }
            popup.setHorizontalOffset(forceX);
            popup.setVerticalOffset(forceY);

            final float scale = context.getResources().getDisplayMetrics().density;
            // Half of 48 dp in pixels; at density 2, halfSize is 48, so forceX 100 and forceY 200
            // give an epicenter from 52 to 148 across and 152 to 248 down.
            final int halfSize = (int) (48 * scale / 2);

            Rect epicenter = new Rect();
            epicenter.left = forceX - halfSize;
            epicenter.right = forceX + halfSize;
            epicenter.top = forceY - halfSize;
            epicenter.bottom = forceY + halfSize;
            popup.epicenterBounds = epicenter;
        }
        // When scrollable is false the offsets and epicenter keep whatever the popup already had.
        popup.show();
    }

    public final boolean isShowing() {
        MenuPopup popup = this.popup;
        return popup != null && popup.isShowing();
    }

    public final MenuPopup getPopup() {
        if (this.popup == null) {
            WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);

            // The smaller side is used, so rotating the display does not change which popup type
            // is chosen.
            int smallestDimension = Math.min(size.x, size.y);

            MenuPopup popup;
            // Below the dimension resource, StandardMenuPopup is used; at or above it,
            // CascadingMenuPopup.
            if (smallestDimension < this.context.getResources().getDimensionPixelSize(2131165206)) {
                popup = new StandardMenuPopup(
                        context, anchorView, defStyleAttr, defStyleRes, overflowOnly);
            } else {
                popup = new CascadingMenuPopup(defStyleAttr, defStyleRes, menu, context, anchorView, overflowOnly);
            }
            popup.setMenu(this.menu);
            popup.setOnItemClickListener(this.itemClickListener);
            popup.setAnchorView(this.anchorView);
            popup.setAdapter(this.adapter);
            popup.setOverlapAnchor(overlapAnchor);
            popup.setGravity(gravity);
            this.popup = popup;
        }
        return this.popup;
    }
}
