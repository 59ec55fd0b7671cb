/*
 * Shows each row of a priorities cursor in the priority_row layout. The name goes into a TextView
 * and the colour into a ColorIndicator. Columns are read by position, in the order
 * PriorityColumns.PROJECTION lists them.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.preferences.PriorityConfigPreference;
import de.lorleren.android.noteeverything.view.ColorIndicator;

/** The rows of the priority settings: each priority's name (column 1) and colour (column 2). */
public final class PriorityCursorAdapter extends ResourceCursorAdapter {
    /**
     * Kept from the constructor; bindView does not read it.
     */
    public final PriorityConfigPreference preference;

    public PriorityCursorAdapter(PriorityConfigPreference preference, Context context, Cursor c) {
        super(context, R.layout.priority_row, c);
        this.preference = preference;
    }

    /**
     * A cursor with another column order would show wrong names or colours here, since no column
     * name is checked.
     */
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.lblNoteTitle)).setText(cursor.getString(1));
        ((ColorIndicator) view.findViewById(R.id.colorindicator)).setColor(cursor.getInt(2));
    }
}
