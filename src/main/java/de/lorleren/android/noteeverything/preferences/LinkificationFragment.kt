/*
 * Shows the linkification settings, loaded from prefs_linkify with no extra behaviour.
 */
package de.lorleren.android.noteeverything.preferences

import android.os.Bundle
import de.lorleren.android.noteeverything.R

class LinkificationFragment : NEPreferenceFragment()
{
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefs_linkify, rootKey)
    }
}
