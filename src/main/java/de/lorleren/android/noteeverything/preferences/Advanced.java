/*
 * Preference screen that loads the prefs_advanced settings and passes database_maintain to the
 * base class's hideProFeatures helper.
 */
package de.lorleren.android.noteeverything.preferences;

import android.os.Bundle;

import de.lorleren.android.noteeverything.R;

public class Advanced extends NEPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.prefs_advanced);
		
		hideProFeatures(new String[] { "database_maintain" });
	}
}
