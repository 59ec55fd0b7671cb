/*
 * Builds the notification settings page. Four list preferences get the shared list listener and
 * are primed with their stored values, each with its own fallback, so their summaries show the
 * chosen entries. Afterwards, the alarm, ringtone, vibration, LED and wake-screen keys are
 * disabled unless the pro version is installed.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import de.lorleren.android.noteeverything.R;

public class Notification extends NEPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_notification);

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        
        ListPreference list = (ListPreference) findPreference("notification_ledcolor");
        list.setOnPreferenceChangeListener(listChange);
        listChange.onPreferenceChange(list, p.getString("notification_ledcolor", "0"));
        
        ListPreference vibratePatternList = (ListPreference) findPreference("notification_vibrate_pattern");
        vibratePatternList.setOnPreferenceChangeListener(listChange);
        // This fallback comes from a string resource rather than a literal, and it is only shown
        // if it equals one of the list's entry values.
        listChange.onPreferenceChange(vibratePatternList, p.getString("notification_vibrate_pattern", getText(R.string.preference_notification_vibrate_pattern_default).toString()));    
        
        ListPreference maxRepeatList = (ListPreference) findPreference("notification_alarm_max_repeat");
        maxRepeatList.setOnPreferenceChangeListener(listChange);
        // The fallbacks "5" and "60" apply only when nothing is stored; a fallback outside the
        // entry values leaves the summary unchanged.
        listChange.onPreferenceChange(maxRepeatList, p.getString("notification_alarm_max_repeat", "5"));    
        
        ListPreference repeatIntervalList = (ListPreference) findPreference("notification_alarm_repeat_interval");
        repeatIntervalList.setOnPreferenceChangeListener(listChange);
        listChange.onPreferenceChange(repeatIntervalList, p.getString("notification_alarm_repeat_interval", "60"));    
        
        // Two of these keys, notification_ledcolor and notification_vibrate_pattern, were primed
        // above, and disabling them afterwards replaces those summaries with the pro-only text.
        hideProFeatures(new String[] {"reminder_alarm", "notification_ringtone", "notification_vibrate", "notification_vibrate_pattern", "notification_ledcolor", "notification_alarm_wakescreen"});
        
    }

}
