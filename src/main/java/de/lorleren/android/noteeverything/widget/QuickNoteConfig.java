/*
 * Picks the default folder for the quick note widget. onCreate opens the folder list in pick mode
 * with a hint text, and onActivityResult saves the returned folder in the default shared
 * preferences under quicknote_folder, then asks QuickNoteHelper to refresh the widget. If no
 * folder comes back, for example when data is null after the picker is cancelled, nothing is
 * stored and the result is RESULT_CANCELED.
 */
package de.lorleren.android.noteeverything.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.lorleren.android.noteeverything.FoldersList;
import de.lorleren.android.noteeverything.R;

public class QuickNoteConfig extends Activity {
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// start folders list
		Intent intent = new Intent();
		intent.setClass(this, FoldersList.class);
		
		// start in pick mode
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(Uri.parse("content://dummy/" + String.valueOf(0)));
		intent.putExtra("hint_text", R.string.qn_config_desc);
		startActivityForResult(intent, R.string.trigger);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// get selected folder if any
		String folder = null;
		if (data != null) {
			folder = data.getStringExtra("folder");
		}
		
		if (folder != null) {
			// set selected default folder
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putString("quicknote_folder", folder);
			// commit writes synchronously, so the preference is stored before the widget update
			// below runs.
			editor.commit();
			
			// update QuickNoteWidget
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				QuickNoteHelper.updateWidget(this, null, new int[] { extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID) });
			}
			
			setResult(RESULT_OK, getIntent());
		} else {
			setResult(RESULT_CANCELED, getIntent());
		}
		
		finish();
	}
}
