/*
 * Builds the main settings page and wires up two clickable entries. One opens a web page for the
 * update check, and the other shows the pro hint dialog. The go-to-pro entry is removed from the
 * screen when the pro version is installed.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import de.lorleren.android.noteeverything.PackageChecker;
import de.lorleren.android.noteeverything.ProHintDialog;
import de.lorleren.android.noteeverything.R;

public class Preferences extends NEPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.main_prefs);
		
		PreferenceScreen updateCheckScreen = (PreferenceScreen)findPreference("updatecheck");
		updateCheckScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				int vc = PackageChecker.getVersionCode(Preferences.this, 
						"de.lorleren.android.noteeverything");
				// The installed version code is appended to the resource URL, so version code 42
				// produces that URL followed by 42.
				String url = getText(R.string.url_updatecheck).toString() + vc;
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				// Returning true marks the click as handled.
				return true;
			}
		});
		
		PreferenceScreen goToProScreen = (PreferenceScreen)findPreference("gotopro");
		goToProScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				ProHintDialog.showProHintDialog(Preferences.this);
				return true;
			}
		});
		
		if (PackageChecker.isProVersion(this)) {
			// Pro users get no upgrade entry; the entry is looked up again here because
			// removePreference takes the Preference object.
			getPreferenceScreen().removePreference(findPreference("gotopro"));
		}

	}



}
