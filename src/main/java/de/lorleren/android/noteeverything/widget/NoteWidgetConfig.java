/*
 * Lets the user choose the note a note widget shows. onCreate opens the notes list in
 * shortcut-creation mode, and onActivityResult takes the note URI from the returned shortcut
 * intent, stores a row linking the widget id to that note, refreshes the widget and finishes. A
 * cancelled pick or any missing piece of the result ends with RESULT_CANCELED instead.
 */
package de.lorleren.android.noteeverything.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.R;

import unnamed.WidgetMappingContract;
import unnamed.NoteUris;

/**
 * Config activity for note widgets.
 */
public class NoteWidgetConfig extends Activity {
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// start notes list
		Intent intent = new Intent();
		intent.setClass(this, NotesList.class);
		intent.setAction(Intent.ACTION_CREATE_SHORTCUT);
		startActivityForResult(intent, R.string.trigger);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			// this should be the note URI
			Intent i = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if (i != null) {
				Uri uri = i.getData();
				if (uri != null) {
					Bundle extras = getIntent().getExtras();
					if (extras != null) {
						// Without a widget id extra the value falls back to INVALID_APPWIDGET_ID,
						// which is then stored as the row's _id.
						int[] appWidgetIds = new int[] { extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
								AppWidgetManager.INVALID_APPWIDGET_ID) };
						// create mapping
						ContentValues values = new ContentValues();
						// _id holds the widget id and note_id the note URI's last segment, the
						// columns NoteWidget.updateWidgetsForNote filters on and reads.
						values.put("_id", appWidgetIds[0]);
						values.put("note_id", uri.getLastPathSegment());
						
						getContentResolver().insert(NoteUris.getInsertUri(WidgetMappingContract.WIDGET_MAPPING_URI), values);
						
						// update widget
						NoteWidget.updateWidgets(this, null, appWidgetIds);
						setResult(RESULT_OK, getIntent());
						finish();
						return;
					}
				}
			}
		}
		
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}
}
