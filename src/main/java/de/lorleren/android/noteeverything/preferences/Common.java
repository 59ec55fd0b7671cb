/*
 * General settings screen. Switching statusbar_quicknote on opens QuickNoteConfig for a result,
 * and switching it off calls QuickNoteHelper.unstickQuickNote. When the config activity returns OK
 * the quick note is made sticky from the default preferences; otherwise the checkbox is unchecked
 * again, so the stored flag matches the outcome. When the screen finishes it releases wake locks
 * and ends the process.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.util.WakeLocks;
import de.lorleren.android.noteeverything.widget.QuickNoteConfig;
import de.lorleren.android.noteeverything.widget.QuickNoteHelper;

public class Common extends NEPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.prefs_common);

		Preference quickNotePref = (Preference) findPreference("statusbar_quicknote");
		// The listener is attached only if the preference exists in the loaded XML.
		if (quickNotePref != null) {
			quickNotePref
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(
								Preference preference, Object newValue) {
							if (Boolean.TRUE.equals(newValue)) {
								Intent i = new Intent(Common.this,
										QuickNoteConfig.class);
								startActivityForResult(i, R.string.quick_note);
							} else {
								QuickNoteHelper.unstickQuickNote(Common.this);
							}
							// Returning true accepts the new value at once; a cancelled
							// configuration is undone later in onActivityResult.
							return true;
						}
					});
		}

		hideProFeatures(new String[] { "statusbar_quicknote" });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// R.string.quick_note is the request code used above; any other code goes to the base
		// class.
		if (requestCode == R.string.quick_note) {
			if (resultCode == RESULT_OK) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(this);
				QuickNoteHelper.stickQuickNote(this, prefs);
			} else {
				((CheckBoxPreference) findPreference("statusbar_quicknote"))
						.setChecked(false);
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// On finishing, not on an ordinary pause, wake locks are released and the process ends
		// with status 0.
		if (isFinishing()) {
			// release all wake locks
			WakeLocks.release();

			// exit now
			System.exit(0);
		}
	}
}
