/*
 * Loads the title bar settings from prefs_titlebar, attaches a handler to the
 * "reset_titlebarconfig" preference and disables five note-type entries for free users. Each time
 * the screen stops, ConfigState applies the current state to the context.
 */
package de.lorleren.android.noteeverything.preferences;

import androidx.preference.Preference;

import de.lorleren.android.noteeverything.R;

import unnamed.CollectionUtils;
import unnamed.ConfigState;
import unnamed.TaggedHandler2;

public final class TitlebarFragment extends NEPreferenceFragment {

    @Override
    public final void createPreferences(String rootKey) {
        setPreferencesFromResource(R.xml.prefs_titlebar, rootKey);
    }

    public final void onStop() {
        super.onStop();
        ConfigState.instance.apply(requireContext());
    }

    @Override
    public final void setupPreferences() {
        Preference preference = this
                .findPreference("reset_titlebarconfig");
        // The resource may not contain the reset preference; in that case the handler is skipped.
        if (preference != null) {
            preference.f = new TaggedHandler2(this, (byte) 14);
        }

        disableForFreeUsers(CollectionUtils.fromArray(
                new String[]{"photonote", "gallerynote", "checklistnote", "durablechecklistnote",
                        "videonote"}));
    }
}
