package de.lorleren.android.noteeverything;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Redirects the launching intent to the note list, forwarding its result.
 */
public class GetNoteShortcuts extends Activity {
	
	/**
	 * Forward the launching intent to the note list and finish.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent launchIntent = getIntent();
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		launchIntent.setClass(this, NotesList.class);
		startActivity(launchIntent);
		finish();
	}


}
