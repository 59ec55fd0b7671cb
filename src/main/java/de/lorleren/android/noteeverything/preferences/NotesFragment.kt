/*
 * Shows the note and checklist settings screen from its XML resource. After creation, the listed
 * keys go through the pro-feature and subscription-feature gates of the base class. When the
 * screen stops, the analytics user properties are refreshed so they include any changes made here.
 */
package de.lorleren.android.noteeverything.preferences

import android.os.Bundle
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.util.AnalyticsHelper

class NotesFragment : NEPreferenceFragment()  {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefs_notes, rootKey)
    }

    override fun onCreated() {
        // Keys gated by the one-time pro feature check.
        disableProFeatures(
            listOf(
                "always_show_addbox",
                "chklst_hide_mic_button",
                "chklst_hide_priority_button",
                "strikeout_done_chklst_items",
                "scroll_checklist_on_type",
                "keep_on_while_shopping",
                "selected_durchklist_tab"
            )
        )

        // Keys gated separately by the subscription check.
        disableProSubscriptionFeatures(
            listOf(
                "inline_markdown"
            )
        )
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so the analytics refresh happens each time the user leaves the
        // screen.
        AnalyticsHelper.getInstance().updateUserProperties(requireContext())
    }
}
