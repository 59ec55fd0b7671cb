/*
 * Builds the title-bar preference screen from XML. Once it is created, the fragment wires a reset
 * entry and passes five note-type keys to disableProFeatures. The reset asks for confirmation and
 * sends an update to TitleBarConfig.CONTENT_URI_RESET through the content resolver only on yes.
 * Stopping the screen refreshes analytics user properties.
 */
package de.lorleren.android.noteeverything.preferences

import android.os.Bundle
import androidx.preference.Preference
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.provider.TitleBarConfig
import de.lorleren.android.noteeverything.util.AnalyticsHelper

class TitlebarFragment : NEPreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefs_titlebar, rootKey)
    }

    override fun onCreated() {
        findPreference<Preference>("reset_titlebarconfig")?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(R.string.reset_titlebars)
                .setPositiveButton(R.string.yes) { _, _ ->
                    requireContext().contentResolver.update(TitleBarConfig.CONTENT_URI_RESET, null, null, null)
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
            // Returning true marks the click as handled.
            true
        }

        disableProFeatures(
            listOf(
                "photonote",
                "gallerynote",
                "checklistnote",
                "durablechecklistnote",
                "videonote"
            )
        )
    }

    override fun onStop() {
        super.onStop()

        AnalyticsHelper.getInstance().updateUserProperties(requireContext())
    }
}
