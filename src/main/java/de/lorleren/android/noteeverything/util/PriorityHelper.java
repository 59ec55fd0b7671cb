/*
 * Loads the priority levels from the priority content provider and offers two ways to use them. A
 * PriorityHelper instance copies each row's label (column 1) and color (column 2) into arrays
 * indexed by row position, so a stored priority value is a row position. The static dialogs list
 * the same rows through PriorityAdapter. One dialog writes the chosen position into a column of a
 * given URI; the other hands the choice to a PrioritySelectListener. Each dialog keeps its cursor
 * open while shown and closes it on dismiss.
 */
package de.lorleren.android.noteeverything.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.DBPriority;
import de.lorleren.android.noteeverything.provider.Notes;
import de.lorleren.android.noteeverything.view.ColorIndicator;

public class PriorityHelper {
	/**
	 * Both arrays start empty, so the getters return their defaults when the query yields no rows
	 * or a null cursor.
	 */
	private String[] texts = new String[0];
	private int[] colors = new int[0];

	public PriorityHelper(Context context) {
		Cursor c = context.getContentResolver().query(DBPriority.CONTENT_URI, null, null, null, null);
		if(c != null){
			if(c.moveToFirst()){
				// Both arrays are sized from the row count, so each cursor position maps directly
				// to one priority value.
				this.texts = new String[c.getCount()];
				this.colors = new int[c.getCount()];
				do{
					this.texts[c.getPosition()] = c.getString(1);
					this.colors[c.getPosition()] = c.getInt(2);
				}while(c.moveToNext());
			}
			c.close();
		}
	}

	public String getText(int priority) {
		// Priorities at or past the end of the array give an empty string instead of throwing, for
		// example priority 5 when 3 rows exist.
		return priority < this.texts.length? this.texts[priority] : "";
	}

	public int getColor(int priority) {
		// Out-of-range priorities fall back to 0 in the same way as getText.
		return priority < this.colors.length? this.colors[priority] : 0;
	}

	/**
	 * Updates db_column of uri with the clicked row's position, then notifies observers of the
	 * notes URI so note lists refresh.
	 */
	public static void showPriorityChooseDialog(final Activity act, final Uri uri, final String db_column){
		final Cursor c = act.getContentResolver().query(DBPriority.CONTENT_URI, null, null, null, null);
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(act);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setTitle(R.string.priority);
		PriorityAdapter adapter = new PriorityAdapter(act, c);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface di, int item) {
				ContentValues values = new ContentValues();
				// The list position itself is stored, which matches the indexing PriorityHelper
				// uses when reading the value back.
				values.put(db_column, item);
				act.getContentResolver().update(uri, values, null, null);
				act.getContentResolver().notifyChange(Notes.CONTENT_URI, null);
			}
		}).setOnDismissListener(dialogInterface -> {
			// The adapter reads from this cursor for as long as the dialog is visible, so it is
			// closed only here, after dismissal.
			if(c != null) c.close();
		}).create().show();
	}

	/**
	 * Passes the clicked position and that row's color to the listener instead of writing to the
	 * database.
	 */
	public static void showPriorityChooseDialog(final Activity act, final PrioritySelectListener listener){
		final Cursor c = act.getContentResolver().query(DBPriority.CONTENT_URI, null, null, null, null);
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(act);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setTitle(R.string.priority);
		PriorityAdapter adapter = new PriorityAdapter(act, c);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface di, int item) {
				// The shared cursor must be moved to the clicked row before column 2 is read,
				// because the adapter may have left it elsewhere.
				c.moveToPosition(item);
				if(listener != null) listener.onPrioritySelected(item, c.getInt(2));
			}
		}).setOnDismissListener(dialogInterface -> {
			if(c != null) c.close();
		}).create().show();
	}

	/**
	 * Fills each priority_row view with the row's label and its color indicator.
	 */
	private static class PriorityAdapter extends ResourceCursorAdapter {
		public PriorityAdapter(Context context, Cursor c) {
			super(context, R.layout.priority_row, c);
		}

		@Override
		public void bindView(View view, Context ctx, Cursor c) {
			ColorIndicator indi = (ColorIndicator)view.findViewById(R.id.colorindicator);
			TextView title = (TextView)view.findViewById(R.id.lblNoteTitle);
			title.setText(c.getString(1));
			indi.setColor(c.getInt(2));
		}
	}

	public interface PrioritySelectListener{
		void onPrioritySelected(int which, int priority);
	}
}
