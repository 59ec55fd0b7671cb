/*
 * Fills the About preference screen: onCreatePreferences inflates prefs_about, then onCreated
 * looks up each preference by key and sets its title, summary or click listener. Every lookup is
 * null-safe, so a key missing from the XML just skips that setup. Each listener returns true to
 * mark the click as handled. Launches of browser or mail apps catch any exception and show a toast
 * instead of crashing.
 */
package de.lorleren.android.noteeverything.preferences

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.preference.Preference

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.util.SupportHelper

class AboutFragment : NEPreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefs_about, rootKey)
    }

    override fun onCreated() {
        activity?.setTitle(R.string.preferences_about)

        val vInfo = findPreference<Preference>("versioninfo")
        // The title and summary come from the inherited packageChecker: the readable version on
        // top and the build string below it.
        vInfo?.title = packageChecker.humanReadableVersion
        vInfo?.summary = packageChecker.buildString

        val deviceId = findPreference<Preference>("unique_device_id")
        deviceId?.title = getString(R.string.ne_device_id)
        deviceId?.summary = de.lorleren.android.noteeverything.util.DeviceId.getUniqueDeviceId()
        // A click copies the device ID to the clipboard as plain text labelled "Note Everything
        // Device ID", then confirms with a long toast.
        deviceId?.setOnPreferenceClickListener {
            val clipboard = requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            // The ID is fetched again here rather than read back from the summary.
            val clip = android.content.ClipData.newPlainText("Note Everything Device ID", de.lorleren.android.noteeverything.util.DeviceId.getUniqueDeviceId())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireContext(), "ID copied to clipboard", Toast.LENGTH_LONG).show()
            true
        }

        val faq = findPreference<Preference>("faq")
        faq?.setOnPreferenceClickListener {
            val emailIntent = Intent()
            emailIntent.action = Intent.ACTION_VIEW
            // The FAQ address comes from a string resource and opens with ACTION_VIEW. If no app
            // can handle it, startActivity throws and the catch below shows a toast.
            emailIntent.data = Uri.parse(getText(R.string.url_faq).toString())
            try {
                startActivity(emailIntent)
            }
            catch (ex: Exception) {
                Toast.makeText(requireContext(), "Can't open browser", Toast.LENGTH_LONG).show()
            }
            true
        }

        val releaseNotes = findPreference<Preference>("releasenotes")
        releaseNotes?.setOnPreferenceClickListener {
            de.lorleren.android.noteeverything.ui.changelog.ChangelogActivity.showChangelog(requireContext())
            true
        }

        val resetHelpScreens = findPreference<Preference>("reset_help_screens")
        resetHelpScreens?.setOnPreferenceClickListener {
            // Clears every key in the private help_screens preferences file. commit writes
            // synchronously, so the data is stored before the toast appears.
            requireContext().getSharedPreferences("help_screens", android.content.Context.MODE_PRIVATE)
                .edit().clear().commit()
            Toast.makeText(requireContext(), R.string.help_screens_resetted, Toast.LENGTH_LONG).show()
            true
        }

        val web = findPreference<Preference>("web")
        web?.setOnPreferenceClickListener {
            val emailIntent = Intent()
            emailIntent.action = Intent.ACTION_VIEW
            emailIntent.data = Uri.parse(getText(R.string.url_web).toString())
            try {
                startActivity(emailIntent)
            }
            catch (ex: Exception) {
                Toast.makeText(requireContext(), "Can't open browser", Toast.LENGTH_LONG).show()
            }
            true
        }

        val email = findPreference<Preference>("email")
        email?.setOnPreferenceClickListener {
            // SupportHelper builds the mail intent with an empty second argument. A failed launch
            // is caught and reported by toast.
            val emailIntent = SupportHelper.getSupportMailIntent(requireContext(), "")
            try {
                startActivity(emailIntent)
            }
            catch (ex: Exception) {
                Toast.makeText(requireContext(), "Can't open email", Toast.LENGTH_LONG).show()
            }
            true
        }
    }
}
