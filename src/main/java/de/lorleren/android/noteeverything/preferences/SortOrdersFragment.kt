/*
 * Loads the sort-order preference screen from XML, then passes the two checklist sort-order keys
 * to disableProFeatures once the screen is created.
 */
package de.lorleren.android.noteeverything.preferences

import android.os.Bundle
import de.lorleren.android.noteeverything.R

class SortOrdersFragment : NEPreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefs_sortorders, rootKey)
    }

    override fun onCreated() {
        disableProFeatures(listOf("checklist_sortorder", "durablechecklist_sortorder"))
    }
}
