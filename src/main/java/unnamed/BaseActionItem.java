package unnamed;

import android.app.Activity;
import android.view.MenuItem;

import de.lorleren.android.noteeverything.NEActivity;

import java.lang.ref.WeakReference;

/**
 * One action of a screen's options menu. The menu item id is the title's string id, so the
 * title bar configuration can name the item by its resource name (NEActivity.addMenuItem).
 */
public abstract class BaseActionItem {
    /** 0: shown only in view mode, 1: only outside view mode, 2: always. */
    public final int mode;
    /** True for an action that needs Pro: it stays disabled for other users. */
    public final boolean pro;
    /** The menu item made for this action, set by NEActivity.addMenuItem. */
    public WeakReference<MenuItem> menuItemRef;

    public BaseActionItem(int mode, boolean pro) {
        this.mode = mode;
        this.pro = pro;
    }

    public abstract int getTitleResId();

    public abstract int getIconResId();

    /** The label the menu shows; unlike the title, it may follow the note's state (stick, unstick). */
    public abstract int getSummaryResId();

    public abstract Activity getActivity();

    public final int getId() {
        return getTitleResId();
    }

    public final CharSequence getTitle() {
        return getActivity().getText(getSummaryResId());
    }

    public final int getIcon() {
        return getIconResId();
    }

    public Character getShortcut() {
        return null;
    }

    public boolean isViewMode() {
        return false;
    }

    public boolean isVisibleForNotes() {
        return mode == 2 || (mode == 0) == isViewMode();
    }

    public boolean isEnabledForNotes() {
        Activity activity = getActivity();
        return !pro || activity instanceof NEActivity && ((NEActivity) activity).licenseChecker.isPro();
    }

    /** Brings the menu item in line with the action's current visibility and state. */
    public final void refresh() {
        MenuItem item = menuItemRef == null ? null : menuItemRef.get();
        if (item != null) {
            item.setVisible(isVisibleForNotes());
            item.setEnabled(isEnabledForNotes());
        }
    }
}
