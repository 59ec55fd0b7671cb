/*
 * Preference screen for visual settings. It loads prefs_appearance, attaches the shared listChange
 * listener to six list preferences and calls it once with each stored value or default, so the
 * current state is handled by the same code as later user changes. The date format list gets its
 * labels rendered as sample dates. Three text box color preferences each open an
 * ExtColorPickerDialog seeded with their current color and store the picked one. When the screen
 * finishes it releases wake locks and ends the process.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.util.WakeLocks;
import de.lorleren.android.noteeverything.view.colorpicker.ExtColorPickerDialog;
import de.lorleren.android.noteeverything.view.colorpicker.OnColorChangedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Appearance extends NEPreferenceActivity {

	/**
	 * Kept as fields so the anonymous click and color listeners below can read and update them.
	 */
	TextBoxColorPreference textBackColorPref;
	TextBoxColorPreference textColorPref;
	TextBoxColorPreference textLineColorPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.prefs_appearance);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// update text_size summary
		ListPreference textSizePref = (ListPreference) findPreference("text_size");
		textSizePref.setOnPreferenceChangeListener(listChange);
		// The listener is invoked by hand with the stored value, or "18" when none is stored, so
		// no real change event is needed for the initial state.
		listChange.onPreferenceChange(textSizePref, prefs.getString(
				"text_size", "18"));

		// update typeface summary
		ListPreference typefacePref = (ListPreference) findPreference("typeface");
		typefacePref.setOnPreferenceChangeListener(listChange);
		listChange.onPreferenceChange(typefacePref, prefs.getString(
				"typeface", "0"));

		// update checklist row size summary
		ListPreference checklistRowSizePref = (ListPreference) findPreference("checklist_row_size");
		checklistRowSizePref.setOnPreferenceChangeListener(listChange);
		listChange.onPreferenceChange(checklistRowSizePref, prefs.getString(
				"checklist_row_size", "50"));

		// update folder view row size summary
		ListPreference folderRowSizePref = (ListPreference) findPreference("folder_row_size");
		folderRowSizePref.setOnPreferenceChangeListener(listChange);
		listChange.onPreferenceChange(folderRowSizePref, prefs.getString(
				"folder_row_size", "50"));

		// setup list_date_type listener and summary
		ListPreference listDateTypePref = (ListPreference) findPreference("list_date_type");
		listDateTypePref.setOnPreferenceChangeListener(listChange);
		listChange.onPreferenceChange(listDateTypePref, prefs.getString(
				"list_date_type", "modified"));

		// setup dateformat summary
		ListPreference dateformatPref = (ListPreference) findPreference("dateformat");
		dateformatPref.setOnPreferenceChangeListener(listChange);
		// Each entry value is a SimpleDateFormat pattern, except "system", which is shown as the
		// localized system-setting label.
		CharSequence[] entryvalues = dateformatPref.getEntryValues();
		String[] entries = new String[entryvalues.length];
		// Sample date is 31 December of the current year at 13:00:00, so a pattern like dd.MM.yyyy
		// renders as 31.12 plus the year, and HH versus h forms show 13 versus 1.
		Calendar mDummyDate = Calendar.getInstance();
		mDummyDate.set(mDummyDate.get(Calendar.YEAR), Calendar.DECEMBER, 31,
				13, 0, 0);
		for (int i = 0; i < entryvalues.length; i++) {
			if ("system".equals(entryvalues[i]))
				entries[i] = getText(R.string.systemsetting).toString();
			else
				entries[i] = new SimpleDateFormat(entryvalues[i].toString())
						.format(mDummyDate.getTime());
		}
		// Only the displayed labels change; the stored entry values remain the raw patterns.
		dateformatPref.setEntries(entries);
		listChange.onPreferenceChange(dateformatPref, prefs.getString(
				"dateformat", "system"));

		textBackColorPref = (TextBoxColorPreference) findPreference("textbox_background_color");
		textColorPref = (TextBoxColorPreference) findPreference("textbox_text_color");
		textLineColorPref = (TextBoxColorPreference) findPreference("textbox_line_color");

		textBackColorPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Opens the picker with the current color; only onColorPicked stores a
						// result, while live changes during picking are ignored.
						new ExtColorPickerDialog(Appearance.this,
								new OnColorChangedListener() {

									@Override
									public void onColorPicked(View view, int newColor) {
										textBackColorPref.setColor(newColor);
									}

									@Override
									public void onColorChanged(View view, int newColor) {}
								}, textBackColorPref.getColor()).show();
						return true;
					}
				});

		textColorPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						new ExtColorPickerDialog(Appearance.this,
								new OnColorChangedListener() {

									@Override
									public void onColorPicked(View view, int newColor) {
										textColorPref.setColor(newColor);
									}

									@Override
									public void onColorChanged(View view, int newColor) {}
								}, textColorPref.getColor()).show();
						return true;
					}
				});

		textLineColorPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						new ExtColorPickerDialog(Appearance.this,
								new OnColorChangedListener() {

									@Override
									public void onColorPicked(View view, int newColor) {
										textLineColorPref.setColor(newColor);
									}

									@Override
									public void onColorChanged(View view, int newColor) {}
								}, textLineColorPref.getColor()).show();
						return true;
					}
				});

		hideProFeatures(new String[] { "checklist_row_size" });
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only when the screen is finishing, not on an ordinary pause, are wake locks released and
		// the process ended with status 0, so the next use of the app starts a new process.
		if (isFinishing()) {
			// release all wake locks
			WakeLocks.release();

			// exit now
			System.exit(0);
		}
	}
}
