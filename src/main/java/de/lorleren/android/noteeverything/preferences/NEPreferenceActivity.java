/*
 * Base screen for the app's settings pages. It applies the app theme before the screen is built.
 * It also provides two shared change listeners that show a list or text preference's current value
 * as its summary. Subclasses attach these listeners, call each one once with the stored value to
 * fill in the summary, and then pass their pro-only keys to hideProFeatures.
 */
package de.lorleren.android.noteeverything.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import de.lorleren.android.noteeverything.PackageChecker;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.Themer;

public class NEPreferenceActivity extends PreferenceActivity implements Themer.Themeable {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it is in effect when the screen is
		// built.
		Themer.setTheme(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean isDialog() {
		return false;
	}

	protected Preference.OnPreferenceChangeListener listChange = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String summary = newValue.toString();
			
			// findIndexOfValue gives -1 when newValue is not one of the list's entry values, and
			// then the summary and value stay as they were; for a value at position 2, the summary
			// becomes the third visible entry.
			int index = ((ListPreference) preference).findIndexOfValue(summary);
			if (index > -1) {
				((ListPreference) preference).setSummary(((ListPreference) preference).getEntries()[index]);
				((ListPreference) preference).setValue(summary);
			}
			// Returning false stops the preference from applying the change itself, so the value
			// only changes through the setValue call above, and only when it matches an entry.
			return false; // Do not persist this value!
		}
	};

	protected Preference.OnPreferenceChangeListener textChange = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String summary = newValue.toString();
			((EditTextPreference) preference).setSummary(summary);
			((EditTextPreference) preference).setText(summary);
			// Here the summary is the raw text itself, and the text is applied through setText
			// because returning false skips the preference's own update.
			return false; // Do not persist this value!
		}
	};
	
	/**
	 * Disables the given preferences and marks them as pro-only when this is not the pro version.
	 */
	protected void hideProFeatures(String[] preferences) {
		if (!PackageChecker.isProVersion(this)) {
			for (int i=0; i<preferences.length; i++) {
				Preference pref = findPreference(preferences[i]);
				if (pref != null) {
					// The listener is cleared so that later changes no longer rewrite the pro-only
					// summary; for the same reason, subclasses must call this after priming their
					// listeners.
					pref.setOnPreferenceChangeListener(null);
					pref.setSummary(R.string.preferences_only_pro);
					// Check boxes show summaryOn or summaryOff instead of the plain summary, so
					// both are replaced as well.
					if (pref instanceof CheckBoxPreference) {
						((CheckBoxPreference)pref).setSummaryOff(R.string.preferences_only_pro);
						((CheckBoxPreference)pref).setSummaryOn(R.string.preferences_only_pro);
					}
					pref.setEnabled(false);
				}
			}
		}
	}
	
}
