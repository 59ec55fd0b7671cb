/*
 * Loads the sort-order settings from prefs_sort_orders and disables the checklist and durable
 * checklist sort orders for free users.
 */
package de.lorleren.android.noteeverything.preferences;

import de.lorleren.android.noteeverything.R;

import unnamed.CollectionUtils;

public final class SortOrdersFragment extends NEPreferenceFragment {

    @Override
    public final void createPreferences(String rootKey) {
        setPreferencesFromResource(R.xml.prefs_sort_orders, rootKey);
    }

    @Override
    public final void setupPreferences() {
        disableForFreeUsers(CollectionUtils.fromArray(
                new String[]{"checklist_sortorder", "durablechecklist_sortorder"}));
    }
}
