/*
 * Shows a preference screen inflated from one XML resource, with no wiring of its own.
 */
package de.lorleren.android.noteeverything.preferences;

public final class LinkificationFragment extends NEPreferenceFragment {

    @Override
    public final void onCreatePreferences(String rootKey) {
        this.setPreferencesFromResource(2131951635, rootKey);
    }
}
