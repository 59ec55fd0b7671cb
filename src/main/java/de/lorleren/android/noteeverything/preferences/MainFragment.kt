/*
 * Builds the top-level settings screen. The gotopro entry opens the pro hint dialog and is hidden
 * once packageChecker reports pro, and the notification entry is disabled for non-pro users.
 */
package de.lorleren.android.noteeverything.preferences

import android.os.Bundle
import androidx.preference.Preference
import de.lorleren.android.noteeverything.ProHintDialog
import de.lorleren.android.noteeverything.R

class MainFragment : NEPreferenceFragment()
{
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)
    {
        setPreferencesFromResource(R.xml.main_prefs, rootKey)
    }

    override fun onCreated()
    {
        findPreference<Preference>("gotopro")?.let { gotoPro ->
            gotoPro.setOnPreferenceClickListener {
                ProHintDialog.showProHintDialog(requireContext())

                true
            }
        }

        // packageChecker is already set here, because the base onCreate assigns it before calling
        // onCreated.
        if (packageChecker.isPro)
            findPreference<Preference>("gotopro")?.isVisible = false

        disableProFeatures(listOf("notification"))
    }
}
