/*
 * A menu action of the durable checklist editor: it opens the editor's dialog 3, which holds the
 * actual choice. Mode 1 with the editor's readOnly flag hides it on a read-only note.
 */
package unnamed;

import android.app.Activity;

import de.lorleren.android.noteeverything.EditDurableChecklistNote;
import de.lorleren.android.noteeverything.R;

/** The durable checklist's menu action that sets the state of all shown items (dialog 3). */
public final class ChecklistMenuHandler extends BaseActionItem {
    public final EditDurableChecklistNote note;
    public final byte kind;

    public ChecklistMenuHandler(EditDurableChecklistNote note, byte kind) {
        super(1, false);
        this.note = note;
        this.kind = kind;
    }

    @Override
    public int getTitleResId() {
        // This title id is also the menu item's id (getId).
        return R.string.delete_all;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_36_list_checked;
    }

    @Override
    public int getSummaryResId() {
        return R.string.delete_all;
    }

    @Override
    public Activity getActivity() {
        return note;
    }

    @Override
    public boolean isViewMode() {
        return note.readOnly;
    }

    public void onCheckAction() {
        // A managed dialog: the activity builds dialog 3 through onCreateDialog the first time and
        // shows the same one after that.
        note.showDialog(3);
    }
}
