/*
 * Click listener for a checklist note editor. By action, it adds an item (0), starts speech
 * recognition for a result (1), or, for any other value, shows a priority picker backed by a
 * cursor over the priority provider.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.DBPriority;

public final class ChecklistButtonListener implements View.OnClickListener {

    public final byte action;
    public final EditChecklistNote note;

    public ChecklistButtonListener(EditChecklistNote checklistNote, byte b) {
        this.action = b;
        this.note = checklistNote;
    }

    @Override
    public final void onClick(View view) {
        byte action = this.action;
        EditChecklistNote note = this.note;
        switch (action) {
            case 0:
                note.addItem();
                return;
            case 1:
                AppLogger.instance.debug("EditChecklistNote.startVoiceRecognition()");
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                // The recognised speech comes back through the note's onActivityResult, tagged
                // with request code 79156446.
                note.startActivityForResult(intent, 79156446);
                return;
            default:
                // Queries all rows and columns of the priority provider; the picker labels its
                // rows from the item_text column.
                Cursor query = note.getContentResolver().query(DBPriority.CONTENT_URI, null, null, null, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(note, 0);
                dialogBuilder.setNegativeButton(R.string.cancel, null);
                dialogBuilder.setTitle(R.string.menu_main_priority);
                // The chosen priority goes to the next added item; column 2 holds its colour.
                dialogBuilder.setCursor(query, (dialog, which) -> {
                    // The cursor is moved first so that getInt below reads the picked row;
                    // priority is set to the row's list position, not to any column value.
                    query.moveToPosition(which);
                    note.priority = which;
                    note.colorIndicator.setColor(query.getInt(2));
                    note.colorIndicator.invalidate();
                }, "item_text");
                // The cursor lives as long as the dialog and is closed on dismiss, whether a row
                // was picked or Cancel was pressed.
                dialogBuilder.setOnDismissListener(dialog -> query.close());
                dialogBuilder.create().show();
                return;
        }
    }
}
