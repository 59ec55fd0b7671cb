/*
 * Shows the general settings screen and attaches a PreferenceListener to statusbar_quicknote,
 * which is gated together with group_stickies_notifications for free users. On stop it broadcasts
 * the preference changes, and a successful result for its request code shows the quick-note
 * notification again.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.Intent;

import androidx.preference.Preference;

import unnamed.CollectionUtils;
import unnamed.PreferenceChangeNotifier;
import unnamed.PreferenceListener;
import unnamed.PreferenceNames;
import unnamed.QuickNoteHelper;

public final class CommonFragment extends NEPreferenceFragment {
    @Override
    public final void onCreatePreferences(String rootKey) {
        this.setPreferencesFromResource(2131951634, rootKey);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK, so a cancelled request leaves the notification as it was.
        if (requestCode == 2131755923 && resultCode == -1) {
            QuickNoteHelper.showQuickNoteNotification(this.requireContext(), PreferenceNames.getDefaultPreferences(this.requireContext()));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Runs on every stop, so other parts of the app pick up changes made on this screen.
        PreferenceChangeNotifier.INSTANCE.notifyChanged(this.requireContext());
    }

    @Override
    public final void setupPreferences() {
        Preference p = findPreference("statusbar_quicknote");

        if (p != null) {
            p.e = new PreferenceListener(this, (byte) 5);
        }

        disableForFreeUsers(CollectionUtils.listOf(new String[]{"statusbar_quicknote", "group_stickies_notifications"}));
    }
}
