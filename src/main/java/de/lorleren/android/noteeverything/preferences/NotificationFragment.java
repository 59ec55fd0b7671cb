/*
 * Notification settings: stores the ringtone picker's result in notification_ringtone and, on
 * Android 8 and later, takes the vibrate checkbox state from NotificationChannelHelper. onCreated
 * creates the helper and wires the ringtone click listener, so onResume depends on onCreated
 * having run first.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import de.lorleren.android.noteeverything.R;

import kotlin.jvm.internal.Intrinsics;

import unnamed.NotificationChannelHelper;
import unnamed.NotificationPreferenceListener;
import unnamed.PreferenceNames;

public final class NotificationFragment extends NEPreferenceFragment {

    /**
     * Request code shared by the ringtone click handler and the result check in onActivityResult.
     */
    public final short ringtoneRequestCode = 1423;

    public NotificationChannelHelper notificationHelper;

    @Override
    public final void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {
        this.setPreferencesFromResource(R.xml.prefs_notification, rootKey);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null picked URI means the picker's silent choice, and it is stored as an empty string
        // rather than left unchanged.
        if (requestCode == this.ringtoneRequestCode && data != null) {
            Uri ringtone = (Uri) data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
            SharedPreferences sp = PreferenceNames.getPreferences(this.requireContext());
            android.content.SharedPreferences.Editor e = sp.edit();
            if (null != ringtone) {
                e.putString("notification_ringtone", ringtone.toString());
            } else {
                e.putString("notification_ringtone", "");
            }

            // apply() writes asynchronously, so the value is in memory at once but may not be on
            // disk yet.
            e.apply();
        }

    }

    @Override
    public final void onResume() {
        super.onResume();

        CheckBoxPreference cb = (CheckBoxPreference) this.findPreference("notification_vibrate");

        if (cb != null) {
            // From API 26, vibration is a setting of the notification channel, so the checkbox is
            // read from the channel on each resume to reflect changes made in the system settings.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannelHelper h = this.notificationHelper;

                if (h != null) {
                    cb.setChecked(h.isReminderVibrating());

                    cb.setOnPreferenceClickListener(new NotificationPreferenceListener(this, (byte) 1));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("notificationHelper");
                    throw null;
                }
            }
        }
    }

    @Override
    public final void onCreated() {
        this.notificationHelper = new NotificationChannelHelper(this.requireContext());

        Preference ringtone = findPreference("notification_ringtone");
        if (ringtone != null) {
            ringtone.setOnPreferenceClickListener(new NotificationPreferenceListener(this, (byte) 0));
        }
    }
}
