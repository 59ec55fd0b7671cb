/*
 * An autocomplete text field with a read-only mode that blocks edits through ReadOnlyInputFilter,
 * draws an icon at its right edge and reserves padding for it. When a ReturnKeyListener is set, a
 * trailing newline in the text calls addItem on the EditChecklistNote owning that listener. It
 * holds a BarcodeInsertedListener for the BarcodeInsertable interface.
 */
package de.lorleren.android.noteeverything.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.R;

import java.text.SimpleDateFormat;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import de.lorleren.android.noteeverything.extensions.EditTextExtensionKt;
import de.lorleren.android.noteeverything.integration.BarcodeInsertable;
import de.lorleren.android.noteeverything.integration.BarcodeInsertedListener;

import unnamed.ReadOnlyInputFilter;
import unnamed.ReturnKeyListener;

public class ExtAutoCompleteTextView extends AppCompatAutoCompleteTextView implements BarcodeInsertable {
    public BarcodeInsertedListener barcodeListener;
    public boolean readOnly = false;
    public Bitmap readOnlyIcon;
    public final Rect clipBounds = new Rect();
    public ReturnKeyListener returnKeyListener;

    public ExtAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String dfpref = sp.getString("dateformat", "system");
            if ("system".equals(dfpref)) {
                DateFormat.getDateFormat(context);
                DateFormat.getLongDateFormat(context);
            } else {
                new SimpleDateFormat(dfpref);
                new SimpleDateFormat("EEE, " + dfpref);
            }
        } catch (Exception ignored) {
            new SimpleDateFormat("dd.MM.yyyy");
            new SimpleDateFormat("EEE, dd.MM.yyyy");
        }

        new SimpleDateFormat("EEEE");
        new SimpleDateFormat("EEE");

        try {
            DateFormat.getTimeFormat(context);
        } catch (Exception ignored) {
            new SimpleDateFormat("HH:mm");
        }
        // Insertion and selection action modes get the editor menus.
        EditTextExtensionKt.addActionModeCallbacks(this);
    }

    /**
     * Does nothing when the state does not change. The icon bitmap is decoded on the first switch
     * to read-only and kept afterwards.
     */
    public void setReadOnly(boolean readOnly) {
        if (this.readOnly != readOnly) {
            this.readOnly = readOnly;
            if (readOnly) {
                if (this.readOnlyIcon == null) {
                    this.readOnlyIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_read_only);
                }

                InputFilter[] readonlyfilter = new InputFilter[1];
                readonlyfilter[0] = new ReadOnlyInputFilter();
                // Replaces all existing filters with the read-only filter.
                this.setFilters(readonlyfilter);
            } else {
                // Leaving read-only removes every filter, then turns focusability off and back on,
                // so the field ends up focusable again.
                this.setFilters(new InputFilter[0]);
                this.setFocusable(false);
                this.setFocusableInTouchMode(false);
                this.setFocusable(true);
                this.setFocusableInTouchMode(true);
            }

            // Padding and drawing both depend on readOnly, so the field needs a new layout and a
            // redraw.
            this.invalidate();
            this.requestLayout();
        }
    }

    @Override
    public int getCompoundPaddingRight() {
        if (this.readOnly) {
            int pad = super.getCompoundPaddingRight();
            // Reserves the icon width plus 10 px, matching the 10 px margin used in onDraw. A 48
            // px icon adds 58 px. readOnlyIcon is always set by the time readOnly is true, because
            // setReadOnly decodes it first.
            return pad + this.readOnlyIcon.getWidth() + 10;
        } else {
            return super.getCompoundPaddingRight();
        }
    }

    @Override
    public final boolean onCheckIsTextEditor() {
        // Reporting no text editor while read-only tells the input method framework that this view
        // does not take text input.
        return this.readOnly ? false : super.onCheckIsTextEditor();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (this.readOnly) {
            Rect bounds = this.clipBounds;
            canvas.getClipBounds(bounds);
            // The icon is drawn 10 px in from the right of the clip bounds and 10 px below the
            // top, before the text is drawn.
            canvas.drawBitmap(this.readOnlyIcon, (float) (bounds.right - this.readOnlyIcon.getWidth() - 10), (float) (bounds.top + 10), this.getPaint());
        }
        super.onDraw(canvas);
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A trailing newline adds a checklist item. The listener must be a
        // ReturnKeyListener owned by an EditChecklistNote, or the casts throw.
        if (this.returnKeyListener != null) {
            String textstring = this.getText().toString();
            if (textstring != null && textstring.endsWith("\n")) {
                ((EditChecklistNote) (this.returnKeyListener).owner).addItem();
            }
        }

    }

    @Override
    public BarcodeInsertedListener getBarcodeInsertedListener() {
        return this.barcodeListener;
    }

    public void setBarcodeInsertedListener(BarcodeInsertedListener barcodeListener) {
        this.barcodeListener = barcodeListener;
    }

    public void setReturnKeyListener(ReturnKeyListener returnKeyListener) {
        this.returnKeyListener = returnKeyListener;
    }

    // Index errors thrown by the framework while ending a batch edit are only logged
    @Override
    public final void endBatchEdit() {
        try {
            super.endBatchEdit();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
