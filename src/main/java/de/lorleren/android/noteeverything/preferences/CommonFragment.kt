/*
 * Builds the common settings screen and links the status bar quick note switch to the quick note
 * widget. Turning the switch on opens QuickNoteConfig for a result, and only an OK result then
 * sticks the quick note using the default shared preferences; turning it off unsticks the note at
 * once. Pro-only entries are disabled for non-pro users, and user properties are sent to analytics
 * each time the screen stops.
 */
package de.lorleren.android.noteeverything.preferences

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.util.AnalyticsHelper
import de.lorleren.android.noteeverything.widget.QuickNoteConfig
import de.lorleren.android.noteeverything.widget.QuickNoteHelper

class CommonFragment : NEPreferenceFragment()
{
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)
    {
        setPreferencesFromResource(R.xml.prefs_common, rootKey)
    }

    @Suppress("DEPRECATION")
    override fun onCreated()
    {
        findPreference<Preference>("statusbar_quicknote")?.setOnPreferenceChangeListener { _, newValue ->
            if (newValue == true)
                startActivityForResult(Intent(requireContext(), QuickNoteConfig::class.java), R.string.quick_note)
            else
                QuickNoteHelper.unstickQuickNote(requireContext())

            // Returning true lets the switch store its new value right away, before the config
            // activity has returned a result.
            true
        }

        disableProFeatures(listOf("statusbar_quicknote", "group_stickies_notifications"))
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == R.string.quick_note && resultCode == Activity.RESULT_OK)
            QuickNoteHelper.stickQuickNote(
                requireContext(),
                PreferenceManager.getDefaultSharedPreferences(requireContext()))
    }

    override fun onStop()
    {
        super.onStop()

        AnalyticsHelper.getInstance().updateUserProperties(requireContext())
    }
}
