/*
 * Builds the notes settings page from its XML resource. It attaches the shared listeners to three
 * list preferences and one text preference. Each listener is then called once with the stored
 * value, so the summaries show the current settings when the page opens. Pro-only keys are
 * disabled last.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import de.lorleren.android.noteeverything.R;

public class Notes extends NEPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_notes);
        
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        
        ListPreference list = (ListPreference) findPreference("capitalize");
        list.setOnPreferenceChangeListener(listChange);
        // The second argument to getString is the fallback used when nothing is stored yet; it has
        // to equal one of the list's entry values, or the summary keeps what the XML set.
        listChange.onPreferenceChange(list, p.getString("capitalize", "0"));
        
        ListPreference cursorList = (ListPreference) findPreference("cursor_position");
        cursorList.setOnPreferenceChangeListener(listChange);
        listChange.onPreferenceChange(cursorList, p.getString("cursor_position", "-1"));    
        
        ListPreference checklistTabList = (ListPreference) findPreference("selected_durchklist_tab");
        checklistTabList.setOnPreferenceChangeListener(listChange);
        listChange.onPreferenceChange(checklistTabList, p.getString("selected_durchklist_tab", "-1"));   
        
        EditTextPreference text = (EditTextPreference) findPreference("send_preset_email");
        text.setOnPreferenceChangeListener(textChange);
        // An empty fallback shows an empty summary until an address is entered.
        textChange.onPreferenceChange(text, p.getString("send_preset_email", ""));

        // This runs after the listener setup because it clears the listener and summary of
        // selected_durchklist_tab; run earlier, the priming call above would overwrite the
        // pro-only text.
        hideProFeatures(new String[] {"always_show_addbox", "keep_on_while_shopping", "scroll_checklist_on_type", "strikeout_done_chklst_items", "selected_durchklist_tab"});
        
    }

}
