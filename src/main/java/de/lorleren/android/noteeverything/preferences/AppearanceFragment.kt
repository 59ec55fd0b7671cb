/*
 * Configures the appearance preference screen and keeps the LinedEditText previews on screen in
 * step with the stored colors and options. onCreated relabels the date-format choices as sample
 * dates, attaches a color-picker dialog to three color keys, and schedules a preview refresh after
 * two other preferences change. A refresh walks the fragment's view tree recursively and reapplies
 * colors and preferences to every LinedEditText it finds. onStop pushes user properties to the
 * analytics helper.
 */
package de.lorleren.android.noteeverything.preferences

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import androidx.core.view.children
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.view.LinedEditText
import de.lorleren.android.noteeverything.view.colorpicker.ExtColorPickerDialog
import de.lorleren.android.noteeverything.view.colorpicker.OnColorChangedListener

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class AppearanceFragment : NEPreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefs_appearance, rootKey)
    }

    override fun onStop() {
        super.onStop()
        // This runs on every stop, not only when a value changed here.
        de.lorleren.android.noteeverything.util.AnalyticsHelper.getInstance().updateUserProperties(requireContext())
    }

    /**
     * Depth-first: a group's children are collected before the view itself, and a leaf that is not
     * a LinedEditText yields an empty list.
     */
    private fun findLinedEditTexts(view: View): List<LinedEditText> {
        val list = ArrayList<LinedEditText>()
        if (view is ViewGroup) {
            for (child in view.children) {
                list.addAll(findLinedEditTexts(child))
            }
        }
        if (view is LinedEditText) {
            list.add(view)
        }
        return list
    }

    override fun onCreated() {
        val dateFormat = findPreference<ListPreference>("dateformat")
        dateFormat?.run {
            val list = ArrayList<CharSequence>()
            // Preview every format with December 31st, 13:00 of the current year
            val c = Calendar.getInstance()
            // Day 31 cannot be read as a month, and hour 13 prints as 1 in 12-hour patterns, so
            // the sample labels differ visibly.
            c.set(c.get(Calendar.YEAR), Calendar.DECEMBER, 31, 13, 0, 0)
            // entries must keep the length and order of entryValues. The loop adds exactly one
            // label per value, so indices still match.
            val items = entryValues
            for (item in items) {
                if (item == "system") {
                    list.add(getText(R.string.systemsetting).toString())
                }
                else {
                    // Any value other than "system" is used as a SimpleDateFormat pattern, and an
                    // invalid pattern makes the constructor throw.
                    val sdf = SimpleDateFormat(item.toString())
                    list.add(sdf.format(c.time))
                }
            }
            entries = list.toTypedArray()
        }

        handleTextColorPreferenceClick("textbox_background_color")
        handleTextColorPreferenceClick("textbox_text_color")
        handleTextColorPreferenceClick("textbox_line_color")

        val customTextBoxColor = findPreference<Preference>("custom_textbox_color")
        customTextBoxColor?.setOnPreferenceChangeListener { _, _ ->
            Handler(Looper.getMainLooper()).postDelayed({updateLinedEditPreviews() }, 100)
            true
        }

        val customLineNotes = findPreference<Preference>("line_notes")
        customLineNotes?.setOnPreferenceChangeListener { _, _ ->
            Handler(Looper.getMainLooper()).postDelayed({updateLinedEditPreviews() }, 100)
            true
        }

        disableProFeatures(listOf("checklist_row_size"))
    }

    /**
     * The picked color is saved under the preference's own key, with Color.RED as the starting
     * color when nothing is stored yet. onColorChanged is empty, so only a final pick is saved.
     */
    private fun handleTextColorPreferenceClick(key: String) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val prop = findPreference<Preference>(key)
        prop?.run {
            setOnPreferenceClickListener {
                val colorPicker = ExtColorPickerDialog(requireContext(), object: OnColorChangedListener {
                    override fun onColorChanged(
                        view: View?,
                        newColor: Int,
                    ) {
                    }

                    override fun onColorPicked(
                        view: View?,
                        newColor: Int,
                    ) {
                        // apply updates the in-memory preferences at once, so the refresh on the
                        // next line already sees the new color.
                        sharedPref.edit().putInt(key, newColor)?.apply()
                        updateLinedEditPreviews()
                    }
                }, sharedPref.getInt(key, Color.RED))
                colorPicker.show()

                true
            }
        }
    }

    /**
     * Calls applyCustomColors and then applyPreferences on each LinedEditText in the fragment's
     * view. requireView throws if the view does not exist.
     */
    fun updateLinedEditPreviews() {
        val listView: View = requireView()
        for (edit in findLinedEditTexts(listView)) {
            edit.applyCustomColors()
            edit.applyPreferences()
        }
    }
}
