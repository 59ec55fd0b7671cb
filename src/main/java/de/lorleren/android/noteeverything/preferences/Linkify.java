/*
 * Preference screen that loads the prefs_linkify settings and adds no behaviour of its own.
 */
package de.lorleren.android.noteeverything.preferences;

import android.os.Bundle;

import de.lorleren.android.noteeverything.R;

public class Linkify extends NEPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.prefs_linkify);
	}
}
