/*
 * Quick note editor built on EditTextNote with its own layout, no options menu and default key
 * handling turned off. A note counts as empty only when its body text is empty, whatever the title
 * holds, and the activity finishes whenever it is paused.
 */
package de.lorleren.android.noteeverything;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class QuickNote extends EditTextNote  {

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_quicknote;
	}

	@Override
	public final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		// Disable default key handling for quick notes
		setDefaultKeyMode(Activity.DEFAULT_KEYS_DISABLE);
    }
	
	/* (non-Javadoc)
	 * @see de.lorleren.android.noteeverything.EditTextNote#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	/* (non-Javadoc)
	 * @see de.lorleren.android.noteeverything.EditTextNote#isEmptyNote(java.lang.String, java.lang.String)
	 */
	@Override
	public final boolean isEmptyNote(String titleString, String etbString) {
		return (etbString.length() == 0);
	}

	/* (non-Javadoc)
	 * @see de.lorleren.android.noteeverything.EditTextNote#onPause()
	 */
	@Override
	public final void onPause() {
		super.onPause();
        finish();
	}
}
