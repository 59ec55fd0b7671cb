package de.lorleren.android.noteeverything;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Forwards the user to the hierarchical or the flat folders interface,
 * depending on the "use_subfolders" preference.
 * 
 * This activity is only a helper
 *
 */

public class FoldersList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// FORWARD_RESULT passes the caller's result request on to the chosen list. That list then
		// answers the original caller directly, since this activity finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Subfolders are off by default, so the flat list is used unless the preference is set.
		if(sharedPref.getBoolean("use_subfolders", false) == true)
		{
			intent.setClass(this, FoldersListFull.class);
		}
		else
		{
			intent.setClass(this, FoldersListFlat.class);
		}
		startActivity(intent);
		finish();
	}
	

}
