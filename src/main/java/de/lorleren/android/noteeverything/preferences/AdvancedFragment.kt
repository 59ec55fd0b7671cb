/*
 * Shows the advanced preference screen from prefs_advanced and, once created, passes the
 * database_maintain key to the inherited disableProFeatures.
 */
package de.lorleren.android.noteeverything.preferences

import android.os.Bundle

import de.lorleren.android.noteeverything.R

class AdvancedFragment : NEPreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefs_advanced, rootKey)
    }

    override fun onCreated() {
        disableProFeatures(listOf("database_maintain"))
    }
}
