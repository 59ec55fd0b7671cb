/*
 * Two menu actions of the checklist editor, both hidden on a read-only note by mode 1 and the
 * editor's readOnly flag. Adding shows the add box, the input field and the add button, then
 * focuses the input. Clearing deletes the done items through the provider and reloads the list.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.R;

/** Options menu actions of a checklist: kind 1 adds an item, kind 0 clears the done items. */
public final class ChecklistHolder extends BaseActionItem {
    public final EditChecklistNote note;
    public final byte kind;

    public ChecklistHolder(EditChecklistNote note, byte kind) {
        super(1, false);
        this.note = note;
        this.kind = kind;
    }

    @Override
    public int getTitleResId() {
        // The title id is also the menu item id (getId), so the two kinds get different ids.
        return kind == 1 ? R.string.add_item : R.string.clear_checklist;
    }

    @Override
    public int getIconResId() {
        return kind == 1 ? R.drawable.ic_48_menu_add : R.drawable.ic_48_menu_cleanup;
    }

    @Override
    public int getSummaryResId() {
        return getTitleResId();
    }

    @Override
    public Activity getActivity() {
        return note;
    }

    @Override
    public boolean isViewMode() {
        return note.readOnly;
    }

    public void execute() {
        if (kind == 1) {
            // The add box shows, also where the layout hides it, and takes the input.
            note.addBox.setVisibility(View.VISIBLE);
            note.inputField.setVisibility(View.VISIBLE);
            note.addButton.setVisibility(View.VISIBLE);
            // Runs after the three views turn visible, so the padding takes them into account.
            note.updateListPadding();
            note.inputField.requestFocus();
        } else {
            // Only rows in state 1 (done) go; open (0) and not-needed (-1) items stay.
            note.getContentResolver().delete(Uri.withAppendedPath(note.noteUri, "checklistitems"), "checked=?",
                    new String[]{String.valueOf(1)});
            note.getContentResolver().update(note.noteUri, null, null, null);
            // The item cursor is renewed, then the note's load step runs again with its current
            // cursor.
            note.renewItemCursor();
            note.onCursorLoaded(note.noteCursor);
        }
    }
}
