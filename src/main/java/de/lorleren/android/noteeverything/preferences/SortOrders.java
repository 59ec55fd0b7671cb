/*
 * Builds the sort-order settings page and primes four list preferences with their stored values,
 * so the summaries show the current order. The two checklist sort orders are disabled outside the
 * pro version. When the screen is finishing, it releases the app's wake locks and ends the
 * process.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.util.WakeLocks;

public class SortOrders extends NEPreferenceActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_sortorders);
        
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        
        ListPreference list = (ListPreference) findPreference("sortorder");
        list.setOnPreferenceChangeListener(listChange);
        // "2" is the fallback for the main sort order when nothing is stored yet, while the other
        // three lists fall back to "0".
        listChange.onPreferenceChange(list, p.getString("sortorder", "2"));
        
        ListPreference folderSortOrderList = (ListPreference) findPreference("folder_sortorder");
        folderSortOrderList.setOnPreferenceChangeListener(listChange);
        listChange.onPreferenceChange(folderSortOrderList, p.getString("folder_sortorder", "0"));    
        
        
        ListPreference checklistSortOrderList = (ListPreference) findPreference("checklist_sortorder");
        checklistSortOrderList.setOnPreferenceChangeListener(listChange);
        listChange.onPreferenceChange(checklistSortOrderList, p.getString("checklist_sortorder", "0"));    
        
        ListPreference durableChecklistSortOrderList = (ListPreference) findPreference("durablechecklist_sortorder");
        durableChecklistSortOrderList.setOnPreferenceChangeListener(listChange);
        listChange.onPreferenceChange(durableChecklistSortOrderList, p.getString("durablechecklist_sortorder", "0"));    


        // This runs after the priming calls, so both checklist entries end up with the pro-only
        // summary and no listener.
        hideProFeatures(new String[] {"checklist_sortorder", "durablechecklist_sortorder"});

        
    }

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing separates a real close from a pause such as switching to another app, so the
		// cleanup runs only when the screen is leaving for good.
		if (isFinishing()) {
			WakeLocks.release();
			// System.exit ends the whole process, including any other activities or services of
			// the app running in it.
			System.exit(0);
		}
	}
    
}
