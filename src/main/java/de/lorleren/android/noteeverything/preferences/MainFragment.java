/*
 * Top-level settings screen: attaches a TaggedHandler2 to gotopro, calls y(false) on that
 * preference for pro installs and gates the notification entry for free users.
 */
package de.lorleren.android.noteeverything.preferences;

import androidx.preference.Preference;

import unnamed.CollectionUtils;
import unnamed.TaggedHandler2;

public final class MainFragment extends NEPreferenceFragment {
    @Override
    public final void onCreatePreferences(String rootKey) {
        this.setPreferencesFromResource(2131951628, rootKey);
    }

    @Override
    public final void setupPreferences() {
        Preference p = findPreference("gotopro");

        if (p != null) {
            p.f = new TaggedHandler2(this, (byte) 1);
        }

        // gotopro gets its handler first, so it keeps the handler even when a pro install calls
        // y(false) on it.
        if (getPackageChecker().isProVersion()) {
            Preference p2 = findPreference("gotopro");

            if (p2 != null) {
                p2.y(false);
            }
        }

        disableForFreeUsers(CollectionUtils.singletonList("notification"));
    }
}
