/*
 * Shows the pro hint dialog when a preference is clicked, using the context of the fragment given
 * at construction, and always returns true so the click counts as handled. The action byte is
 * stored, yet every value reaches the same dialog call.
 */
package unnamed;

import androidx.preference.Preference;

import de.lorleren.android.noteeverything.ProHintDialog;
import de.lorleren.android.noteeverything.preferences.NEPreferenceFragment;

public final class NEPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final byte action;
    public final NEPreferenceFragment fragment;

    public NEPreferenceClickListener(NEPreferenceFragment nEPreferenceFragment, byte b) {
        this.action = b;
        this.fragment = nEPreferenceFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.action) {
            case 0:
                ProHintDialog.showProHintDialog(this.fragment.requireContext());
                return true;
            default:
                ProHintDialog.showProHintDialog(this.fragment.requireContext());
                return true;
        }
    }
}
