package unnamed;

import androidx.preference.Preference;

import de.lorleren.android.noteeverything.preferences.NEPreferenceFragment;

public final class NEPreferenceClickListener implements PreferenceClickHandler {
    public final byte action;
    public final NEPreferenceFragment fragment;

    public NEPreferenceClickListener(NEPreferenceFragment nEPreferenceFragment, byte b) {
        this.action = b;
        this.fragment = nEPreferenceFragment;
    }

    @Override
    public final void onPreferenceClick(Preference preference) {
        switch (this.action) {
            case 0:
                PreferenceActions.launch(this.fragment.requireContext());
                return;
            default:
                PreferenceActions.launch(this.fragment.requireContext());
                return;
        }
    }
}
