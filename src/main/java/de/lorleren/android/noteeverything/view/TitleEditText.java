/*
 * Sets up a single-line note title editor whose first styled attribute chooses an opaque or a
 * transparent background. A shared preference chooses the typeface, and a focus change turns a
 * text shadow on or off. With an opaque background, onDraw fills it with a resource colour before
 * the text, and titles are bold; a transparent background gives normal weight.
 */
package de.lorleren.android.noteeverything.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import unnamed.PostInitTask;
import unnamed.StyleableAttrs;
import unnamed.PreferenceNames;

/**
 * Used for the title edittext of notes.
 *
 */
public final class TitleEditText extends ExtEditText {
	/** Default style attribute passed to the superclass. */
	public static final int DEFAULT_STYLE = 0;
	/**
	 * Read from the first entry of the TITLE_EDIT_TEXT attributes and false when that entry is
	 * absent; it decides both the background fill and bold versus normal weight.
	 */
	public final boolean transparentBackground;
	/**
	 * Resolved once during construction, after the superclass constructor has run, and reused on
	 * every draw.
	 */
	public final int backgroundColor = getResources().getColor(2131100612, null);
	
	public TitleEditText(Context context, AttributeSet attrs) {
		super(context, attrs, DEFAULT_STYLE);
		
		final Handler handler = new Handler(Looper.getMainLooper());
		final SharedPreferences prefs = context.getSharedPreferences(PreferenceNames.getSharedPreferencesName(context), Context.MODE_PRIVATE);
		
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.TITLE_EDIT_TEXT, 0, 0);
		transparentBackground = typedArray.getBoolean(0, false);
		typedArray.recycle();
		
		// titles are bold unless the background is transparent
		final String titleFont = prefs.getString("title_typeface", "0");
		// A value other than "0" to "3" matches no case and keeps the typeface the superclass set.
		if (titleFont != null) {
			switch (titleFont) {
				case "0":
					setTypeface(Typeface.SANS_SERIF, transparentBackground ? Typeface.NORMAL : Typeface.BOLD);
					break;

				case "1":
					setTypeface(Typeface.SERIF, transparentBackground ? Typeface.NORMAL : Typeface.BOLD);
					break;
					
				case "2":
					setTypeface(Typeface.MONOSPACE, transparentBackground ? Typeface.NORMAL : Typeface.BOLD);
					break;
	
				case "3":
					setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/advent.otf"), transparentBackground ? Typeface.NORMAL : Typeface.BOLD);
					break;
	
				default:
					break;
			}
		}
		
        // With the drawable removed, the only background is the colour onDraw paints, or none when
        // transparent.
        setBackgroundDrawable(null);
        
        setHighlightColor(getResources().getColor(2131100640, null));
        
        setTextColor(-1);
        
        // Posted to the main looper, so the task runs only after this constructor has returned.
        handler.post(new PostInitTask(this, (byte) 12));
    }

	@Override
	public final boolean isMultiLine() {
		return false;
	}

	@Override
	public final void onFocusStateChanged(boolean focused) {
		// The shadow shows only while unfocused: blur radius 1, shifted 2 pixels up, opaque black.
		if (focused) {
	        setShadowLayer(0, 0, 0, 0x00000000);
		} else {
	        setShadowLayer(1, 0, -2, 0xFF000000);
		}

		requestLayout();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Filled before super.onDraw so the text is painted over the colour.
		if (!transparentBackground) {
			canvas.drawColor(backgroundColor);
		}
		
		super.onDraw(canvas);
	}

	@Override
	public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		onFocusStateChanged(focused);
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
}
