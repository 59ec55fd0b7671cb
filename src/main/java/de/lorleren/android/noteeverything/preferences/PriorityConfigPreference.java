/*
 * Lists every row of the DBPriority provider and lets the user rename one. The cursor is opened in
 * onCreate, feeds the list adapter and is closed in onDestroy. Picking a row opens a dialog whose
 * edit field is prefilled with that priority's name; OK hands the field and the row id to
 * PriorityRenameListener, and Cancel does nothing.
 */
package de.lorleren.android.noteeverything.preferences;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import de.lorleren.android.noteeverything.NEListActivity;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.DBPriority;

import unnamed.PriorityCursorAdapter;
import unnamed.PriorityRenameListener;

public class PriorityConfigPreference extends NEListActivity {
    public Cursor cursor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cursor = this.getContentResolver().query(DBPriority.CONTENT_URI,
                null, null, null, null);
        this.attachAdapter(new PriorityCursorAdapter(this, this,
                cursor));
        setTitle(R.string.priority_config_preference_title);
    }

    @Override
    public final void onDestroy() {
        // The null and closed checks let onDestroy run safely even when the query returned no
        // cursor.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    public final void onListItemSelected(int position, long id) {
        // Positioning by list index assumes the adapter shows rows in cursor order; column index 1
        // is read as the name, so this depends on the provider's column order.
        cursor.moveToPosition(position);
        String priorityName = cursor.getString(1);

        EditText priorityNameEditText = new EditText(this);
        priorityNameEditText.setText(priorityName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        builder.setPositiveButton(R.string.ok,
                new PriorityRenameListener(this, priorityNameEditText, id));

        builder.setNegativeButton(R.string.cancel, null);
        builder.setTitle(R.string.priority_name);
        builder.setView(priorityNameEditText);
        Dialog dialog = builder.create();
        dialog.show();
    }
}
