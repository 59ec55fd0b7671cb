/*
 * Callback pair: onColorChanged reports each intermediate color, while onColorPicked reports a
 * chosen color.
 */
package de.lorleren.android.noteeverything.view.colorpicker;

import android.view.View;

public interface OnColorChangedListener {
	void onColorChanged(View source, int color);
	
	void onColorPicked(View source, int color);
}
