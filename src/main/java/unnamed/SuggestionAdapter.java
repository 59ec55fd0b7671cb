/*
 * Feeds suggestions to an autocomplete field from the open checklist. Its filter calls
 * runQueryOnBackgroundThread with the typed prefix and gets matching items under the note's
 * checklistitems path. Each row shows, and on selection inserts, its item_text.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.provider.ChecklistItem;

/** Suggests the checklist's own item texts that start with what is typed into the add field. */
public final class SuggestionAdapter extends CursorAdapter {
    /**
     * Must be set before the first filter runs, or the query throws NullPointerException.
     */
    public EditChecklistNote note;
    public long noteId;

    public SuggestionAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent is passed only for layout parameters; the adapter attaches the row itself.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(convertToString(cursor));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // AutoCompleteTextView also uses this string to fill the field when a suggestion is
        // picked.
        return cursor.getString(cursor.getColumnIndexOrThrow("item_text"));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A null constraint becomes an empty prefix, so "%" matches every item; typing "mi" sends
        // "mi%". Results use the first of ChecklistItem's sort orders.
        return note.getContentResolver().query(Uri.withAppendedPath(note.noteUri, "checklistitems"),
                ChecklistItem.SUGGESTION_PROJECTION, "item_text LIKE ?",
                new String[]{(constraint == null ? "" : constraint) + "%"}, ChecklistItem.SORT_ORDERS[0]);
    }
}
