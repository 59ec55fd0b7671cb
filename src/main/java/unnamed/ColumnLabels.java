/*
 * Holds the checklist editor that a row adapter's item listener refers to. showItemDialog queries
 * all priorities, lists them in a dialog and, on a tap, stores the tapped position as the item's
 * priority. It then notifies observers of the notes uri; the priority cursor is closed when the
 * dialog goes away.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.DBPriority;

/** The checklist a row adapter belongs to, and the priority dialog for one item. */
public final class ColumnLabels {
    public final EditChecklistNote note;

    public ColumnLabels(EditChecklistNote note) {
        this.note = note;
    }

    /** Lists the priorities; the chosen position is stored as the item's priority. */
    public static void showItemDialog(Activity activity, Uri itemUri) {
        // With no projection or selection, every priority row comes back in the provider's default
        // order, and the list positions follow that order.
        Cursor priorities = activity.getContentResolver().query(DBPriority.CONTENT_URI, null, null, null, null);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_main_priority)
                .setNegativeButton(R.string.cancel, null)
                .setCursor(priorities, (dialog, which) -> {
                    ContentValues values = new ContentValues();
                    // which is the list position, not a row id: tapping the third entry stores 2.
                    values.put("priority", Integer.valueOf(which));
                    activity.getContentResolver().update(itemUri, values, null, null);
                    // The change is announced on the notes uri, so observers of that uri hear of
                    // it too.
                    activity.getContentResolver().notifyChange(NotesProviderContract.CONTENT_URI, null);
                }, "item_text")
                .setOnDismissListener(dialog -> priorities.close())
                .show();
    }
}
