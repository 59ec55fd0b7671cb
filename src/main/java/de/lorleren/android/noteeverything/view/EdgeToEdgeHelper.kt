/*
 * Static helpers for edge-to-edge layouts. applyEdgeToEdge registers a window-insets listener on a
 * view. That listener hands the caller, per side, the larger of the system-bar and keyboard
 * insets, and callers can then use applyMargins to set only the margins they choose. The other two
 * helpers read the toolbar-position preference and check whether the dedicated title edit view is
 * missing or hidden.
 */
package de.lorleren.android.noteeverything.view

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.preference.PreferenceManager
import de.lorleren.android.noteeverything.R

/**
 * Helper class for edge-to-edge layouts on Android 11 (API 30) and higher.
 */
class EdgeToEdgeHelper {

    /**
     * Receives the view and the larger of the system-bar and keyboard insets on each side.
     */
    fun interface OnApplyInsets {
        fun onApplyWindowInsets(view: View, insets: Insets)
    }

    companion object {
        fun applyEdgeToEdge(activity: AppCompatActivity, viewId: Int, listener: OnApplyInsets) {
            // Below API 30 nothing is registered, so the callback never fires.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val v = activity.findViewById<View>(viewId)
                if (v != null) {
                    ViewCompat.setOnApplyWindowInsetsListener(v) { view, windowInsets ->
                        val s = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                        val t = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
                        // Per side maximum: for example, a bottom bar of 48 and a keyboard of 800
                        // give 800, and with the keyboard hidden they give 48.
                        val amounts = Insets.max(s, t)
                        listener.onApplyWindowInsets(view, amounts)

                        // Returns the insets unchanged, so they are not consumed here.
                        windowInsets
                    }
                }
            }
        }

        fun applyMargins(v: View, left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
            // Does nothing if the view's layout params carry no margins.
            val l = v.layoutParams as? ViewGroup.MarginLayoutParams ?: return

            // A null argument keeps the current margin, so applyMargins(v, bottom = 16) changes
            // only the bottom margin.
            l.leftMargin = left ?: l.leftMargin
            l.topMargin = top ?: l.topMargin
            l.rightMargin = right ?: l.rightMargin
            l.bottomMargin = bottom ?: l.bottomMargin

            // Assigning the params back makes the view pick up the new margins.
            v.layoutParams = l
        }

        fun usesTopToolbar(context: Context): Boolean {
            val titlebarPosition = PreferenceManager.getDefaultSharedPreferences(context).getString("titlebar_position", "0")
            // Returns true for "0", which is the default, and for "2"; any other value gives
            // false.
            return if (titlebarPosition == "2") "0" == "0" else titlebarPosition == "0"
        }

        fun hasDedicatedTitleEdit(activity: Activity): Boolean {
            val titleEditText = activity.findViewById<View>(R.id.title_edit_text)
            // True when the title edit view is absent or not VISIBLE (INVISIBLE or GONE).
            return !(titleEditText != null && titleEditText.visibility == View.VISIBLE)
        }
    }
}
