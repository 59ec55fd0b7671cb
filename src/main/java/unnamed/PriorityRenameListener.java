/*
 * Stores the text typed in the dialog as the item_text of one priority row. The row is addressed
 * by appending its id to DBPriority's content URI. The preference's cursor is then requeried so
 * the list shows the new name.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;

import de.lorleren.android.noteeverything.preferences.PriorityConfigPreference;
import de.lorleren.android.noteeverything.provider.DBPriority;

/** The rename dialog's OK: stores the entered name for the priority and shows it in the list. */
public final class PriorityRenameListener implements DialogInterface.OnClickListener {
    public final PriorityConfigPreference preference;
    public final EditText nameField;
    /**
     * The priority's id, used as the last path segment of the row URI.
     */
    public final long id;

    public PriorityRenameListener(PriorityConfigPreference preference, EditText nameField, long id) {
        this.preference = preference;
        this.nameField = nameField;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ContentValues values = new ContentValues();
        // The text is taken as typed, so an empty field stores an empty name.
        values.put("item_text", nameField.getText().toString());
        // Selection and arguments stay null because the URI already names the single row.
        preference.getContentResolver().update(ContentUris.withAppendedId(DBPriority.CONTENT_URI, id), values, null, null);
        // Without this requery the list keeps showing the old name.
        preference.cursor.requery();
    }
}
