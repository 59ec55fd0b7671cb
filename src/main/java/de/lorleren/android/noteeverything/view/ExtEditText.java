/*
 * An edit text with a read-only mode, colors taken from shared preferences, and guards that turn
 * window-token and long-click exceptions into harmless results. setReadOnly blocks input with
 * ReadOnlyInputFilter and hides the soft keyboard. It calls the empty hooks onFocusStateChanged
 * and onReadOnlyChanged so subclasses can react. It also holds a BarcodeInsertedListener for the
 * BarcodeInsertable interface.
 */
package de.lorleren.android.noteeverything.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import de.lorleren.android.noteeverything.extensions.EditTextExtensionKt;
import de.lorleren.android.noteeverything.integration.BarcodeInsertable;
import de.lorleren.android.noteeverything.integration.BarcodeInsertedListener;

import unnamed.DisplayUtil;
import unnamed.PreferenceNames;
import unnamed.ReadOnlyInputFilter;

public class ExtEditText extends AppCompatEditText implements BarcodeInsertable {
    public boolean readOnly;
    public BarcodeInsertedListener barcodeListener;

    public final boolean multiLine;

    public ExtEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, android.R.attr.editTextStyle);
        // Always true here, so the read-only padding and the setSingleLine(false) step always
        // apply.
        this.multiLine = true;
        EditTextExtensionKt.addActionModeCallbacks(this);
        // The default background is removed first, so a custom background color from
        // applyCustomColors stands alone.
        this.setBackgroundDrawable(null);
        this.applyCustomColors();
    }

    /**
     * Empty hook for subclasses; setReadOnly calls it only when the read-only state actually
     * changes.
     */
    public void onFocusStateChanged(boolean gainFocus) {
    }

    public void onReadOnlyChanged() {
    }

    @Override
    public BarcodeInsertedListener getBarcodeInsertedListener() {
        return this.barcodeListener;
    }

    public void setBarcodeInsertedListener(BarcodeInsertedListener barcodeListener) {
        this.barcodeListener = barcodeListener;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isMultiLine() {
        return multiLine;
    }

    @Override
    public int getCompoundPaddingLeft() {
        int offset;
        // Read-only multi-line text is shifted right by 24 dp converted to pixels.
        if (this.readOnly && this.isMultiLine()) {
            offset = DisplayUtil.dpToPx(this.getContext(), 24);
        } else {
            offset = 0;
        }

        return super.getCompoundPaddingLeft() + offset;
    }

    @Override
    public final boolean performLongClick() {
        // An IllegalStateException during a long click is swallowed and reported as handled.
        try {
            return super.performLongClick();
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /**
     * Unlike the autocomplete field, the filter and keyboard steps run even when the state is
     * unchanged. onFocusStateChanged runs before the field is updated, so it still sees the old
     * readOnly value.
     */
    public final void setReadOnly(boolean readOnly) {
        if (readOnly) {
            // Text stays selectable so it can still be copied while edits are blocked.
            this.setTextIsSelectable(true);
            if (this.isMultiLine()) {
                this.setSingleLine(false);
            }

            InputFilter[] readonlyfilter = new ReadOnlyInputFilter[1];
            readonlyfilter[0] = new ReadOnlyInputFilter();
            this.setFilters(readonlyfilter);
            Context context = this.getContext();
            InputMethodManager imm_local = null;
            Object systemService = context.getSystemService("input_method");

            if (systemService instanceof InputMethodManager) {
                imm_local = (InputMethodManager) systemService;
            }
            final InputMethodManager imm = imm_local;

            // Hides the soft keyboard only if the input method service is available.
            if (imm != null) {
                imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            }
        } else {
            // Clears every filter, including any set elsewhere, not only the read-only one.
            this.setFilters(new InputFilter[0]);
        }

        if (readOnly != this.readOnly) {
            this.onFocusStateChanged(this.isFocused());
        }

        this.readOnly = readOnly;
        this.onReadOnlyChanged();
        this.requestLayout();
        this.invalidate();
    }

    @Override
    public final ActionMode startActionMode(ActionMode.Callback callback) {
        try {
            // Returns null, meaning no action mode, when the window token is no longer valid.
            return super.startActionMode(callback);
        } catch (WindowManager.BadTokenException e) {
            return null;
        }
    }

    @Override
    public final ActionMode startActionMode(ActionMode.Callback callback, int type) {
        try {
            return super.startActionMode(callback, type);
        } catch (WindowManager.BadTokenException e) {
            return null;
        }
    }

    /**
     * Only applies colors when custom_textbox_color is true. A stored color of 0 counts as unset
     * and is skipped, so fully transparent black can never be applied.
     */
    public final void applyCustomColors() {
        SharedPreferences prefs = PreferenceNames.getPreferences(this.getContext());
        boolean applyOwn = prefs.getBoolean("custom_textbox_color", false);
        if (applyOwn) {
            int background = prefs.getInt("textbox_background_color", 0);
            int foreground = prefs.getInt("textbox_text_color", 0);
            if (background != 0) {
                this.setBackgroundColor(background);
            }

            if (foreground != 0) {
                this.setTextColor(foreground);
            }
        }
    }
}
