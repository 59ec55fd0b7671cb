package unnamed;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.preference.Preference;

import de.lorleren.android.noteeverything.preferences.NotificationFragment;

/**
 * Clicks on the notification settings. Kind 0 (notification_ringtone) opens the ringtone picker,
 * whose pick NotificationFragment stores under its ringtoneRequestCode; kind 1
 * (notification_vibrate) opens the reminder channel's settings, where vibration is set from API 26.
 */
public final class NotificationPreferenceListener implements Preference.OnPreferenceClickListener {

    public final NotificationFragment fragment;
    public final byte kind;

    public NotificationPreferenceListener(NotificationFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (kind == 0) {
            String current = PreferenceNames.getPreferences(fragment.requireContext()).getString("notification_ringtone", null);
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current == null || current.isEmpty() ? null : Uri.parse(current));
            fragment.startActivityForResult(intent, fragment.ringtoneRequestCode);
        } else {
            NotificationChannelHelper.openChannelSettings(fragment.requireContext());
        }
        return true;
    }
}
