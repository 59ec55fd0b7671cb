/*
 * An AppCompatEditText that can switch into a read-only mode and accept inserted barcodes through
 * a settable listener. Read-only mode keeps text selectable, installs a ReadOnlyInputFilter, hides
 * the keyboard and adds left padding to multi-line fields. Subclasses can react through the
 * updateFocus and onReadOnlyChanged hooks. Optional custom text and background colors are read
 * from preferences at construction and whenever updateStyle is called.
 */
package de.lorleren.android.noteeverything.view

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.ActionMode
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.preference.PreferenceManager
import de.lorleren.android.noteeverything.extensions.addActionModeCallbacks
import de.lorleren.android.noteeverything.integration.BarcodeInsertable
import de.lorleren.android.noteeverything.integration.BarcodeInsertedListener
import de.lorleren.android.noteeverything.util.LayoutUtils

/**
 * Implementation of EditText with read only implementation.
 */
open class ExtEditText : AppCompatEditText, BarcodeInsertable {

    override var barcodeInsertedListener: BarcodeInsertedListener? = null

    private var isReadOnly = false
    /**
     * Open so subclasses can turn off the single-line reset and the extra read-only padding.
     */
    open val isMultiLine = true

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.editTextStyle)
    /**
     * Every constructor ends here, with editTextStyle as the default style. The background is
     * cleared first, so a custom background color, if set, replaces it.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        addActionModeCallbacks(this)
        setBackgroundDrawable(null)
        setColors()
    }

    /** Checks if the current instance is readonly */
    fun isReadOnly(): Boolean {
        return isReadOnly
    }

    /** Sets the read only state */
    fun setReadOnly(value: Boolean) {
        // Entering read-only mode replaces every existing filter with the single read-only filter.
        if (value) {
            setTextIsSelectable(true)
            if (isMultiLine) {
                setSingleLine(false)
            }
            filters = arrayOf<InputFilter>(ReadOnlyInputFilter())
            hideKeyboard()
        } else {
            // Leaving read-only mode clears all filters, including any set elsewhere.
            filters = arrayOf()
        }
        // Called only on an actual change and before the field updates, so updateFocus still sees
        // the old read-only state.
        if (value != isReadOnly) {
            updateFocus(isFocused)
        }
        this.isReadOnly = value
        onReadOnlyChanged(value)
        // Needed because getCompoundPaddingLeft depends on the read-only state.
        requestLayout()
        invalidate()
    }

    protected open fun onReadOnlyChanged(readOnly: Boolean) {
    }

    open fun updateFocus(focused: Boolean) {
    }

    private fun setColors() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A stored color of 0 counts as unset, so fully transparent black can never be applied.
        if (prefs.getBoolean("custom_textbox_color", false)) {
            val backgroundColor = prefs.getInt("textbox_background_color", 0)
            val textColor = prefs.getInt("textbox_text_color", 0)
                if (backgroundColor != 0) {
                    setBackgroundColor(backgroundColor)
                }
                if (textColor != 0) {
                    setTextColor(textColor)
                }
            }
    }

    /**
     * Extra padding is the 24-dip value converted by LayoutUtils.dip2px, and it applies only when
     * both read-only and multi-line are true.
     */
    override fun getCompoundPaddingLeft(): Int {
        // While read only and multi line, add 24 dip of extra left padding

        return super.getCompoundPaddingLeft() + if (this.isReadOnly && this.isMultiLine) LayoutUtils.dip2px(context, 24) else 0
    }

    /**
     * When custom colors are off, the colors already applied are left as they are.
     */
    open fun updateStyle() {
        setColors()
    }

    private fun hideKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * A BadTokenException while starting the action mode yields null, meaning no action mode
     * started.
     */
    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
        try {
            return super.startActionMode(callback, type)
        } catch (e: WindowManager.BadTokenException) {
            return null
        }
    }

    /**
     * Same handling as the typed overload.
     */
    override fun startActionMode(callback: ActionMode.Callback): ActionMode? {
        try {
            return super.startActionMode(callback)
        } catch (e: WindowManager.BadTokenException) {
            return null
        }
    }
}
