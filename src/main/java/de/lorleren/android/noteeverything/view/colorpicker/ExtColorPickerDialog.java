/*
 * Shows a color-picking dialog made of a color circle, two sliders and ten preset buttons. The
 * dialog listens to its own circle and sliders and passes each change to the other controls
 * through onColorChanged. A preset click or an onColorPicked call forwards the color to the
 * caller's listener and dismisses the dialog. Preset colors live in default SharedPreferences:
 * onCreate reads them, and a long click overwrites a slot with the circle's current color.
 */
package de.lorleren.android.noteeverything.view.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import de.lorleren.android.noteeverything.R;

public class ExtColorPickerDialog extends Dialog implements OnColorChangedListener {
	/**
	 * A preset digit is appended to this prefix, giving keys "color_preset_0" through
	 * "color_preset_9"; the loading loop and the long-click handler must build identical keys.
	 */
	private static final String PREF_PRESET = "color_preset_";
	private OnColorChangedListener mListener;
	private int mInitialColor;

	public ExtColorPickerDialog(Context context,
			OnColorChangedListener listener, int initialColor) {
		super(context);

		mListener = listener;
		mInitialColor = initialColor;
	}

	ColorCircle mCircle;
	ColorSlider mSaturation;
	ColorSlider mValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colorpicker);

		mCircle = (ColorCircle) findViewById(R.id.colorcircle);
		mSaturation = (ColorSlider) findViewById(R.id.saturation);
		mValue = (ColorSlider) findViewById(R.id.value);

		mCircle.setOnColorChangedListener(this);
		mSaturation.setOnColorChangedListener(this);
		mValue.setOnColorChangedListener(this);

		// Seeds all three controls from the initial color, pairing them the same way
		// onColorChanged does when the circle changes.
		mCircle.setColor(mInitialColor);
		mSaturation.setColors(mInitialColor, Color.BLACK);
		mValue.setColors(Color.WHITE, mInitialColor);

		setTitle(R.string.pick_a_color);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is an Integer, set either while loading or by a long click, so its
				// string form parses back to the same color.
				int color = Integer.valueOf(v.getTag().toString());
				mListener.onColorPicked(v, color);
				dismiss();
			}
		};

		// long click stores the current color in the preset slot of the button
		View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String name = getContext().getResources().getResourceName(
						v.getId());
				// The slot comes from the last character of the button's resource name, e.g.
				// "...:id/btnPreset7" gives "7" and the key "color_preset_7", the same key the
				// loading loop reads for i = 7.
				String lastChar = name.substring(name.length() - 1);

				ImageButton btn = (ImageButton) v;
				btn.setColorFilter(mCircle.getColor(), Mode.SRC_ATOP);
				v.setTag(mCircle.getColor());

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getContext());
				prefs.edit().putInt(PREF_PRESET + lastChar, mCircle.getColor())
						.commit();

				return true;
			}
		};
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		// Slots 0 to 9 map to buttons btnPreset0..btnPreset9, found by name; slot 3 has no case
		// and keeps the white default.
		for (int i = 0; i <= 9; i++) {
			int id = getContext().getResources().getIdentifier(
					"btnPreset" + i, "id",
					"de.lorleren.android.noteeverything");
			ImageButton btn = (ImageButton) findViewById(id);
			int defColor = Color.WHITE;
			switch (i) {
			case 0:
				defColor = Color.BLACK;
				break;
			case 1:
				defColor = Color.GRAY;
				break;
			case 2:
				defColor = Color.LTGRAY;
				break;
			case 4:
				defColor = Color.RED;
				break;
			case 5:
				defColor = Color.GREEN;
				break;
			case 6:
				defColor = Color.BLUE;
				break;
			case 7:
				defColor = Color.YELLOW;
				break;
			case 8:
				defColor = Color.MAGENTA;
				break;
			case 9:
				defColor = Color.CYAN;
				break;
			}
			// A color saved by a long click takes precedence over the built-in default for that
			// slot.
			int color = prefs.getInt(PREF_PRESET + i, defColor);

			btn.setImageResource(R.drawable.one_px_white);
			btn.setColorFilter(color, Mode.SRC_ATOP);
			btn.setTag(color);
			btn.setOnClickListener(clickListener);
			btn.setOnLongClickListener(longClickListener);
		}
	}

	@Override
	public void onColorChanged(View source, int newColor) {
		// A circle change retints both sliders; a saturation change moves the circle and the value
		// slider; a value change moves only the circle.
		if (source == mCircle) {
			mValue.setColors(Color.WHITE, newColor);
			mSaturation.setColors(newColor, Color.BLACK);
		} else if (source == mSaturation) {
			mCircle.setColor(newColor);
			mValue.setColors(Color.WHITE, newColor);
		} else if (source == mValue) {
			mCircle.setColor(newColor);
		}
	}

	@Override
	public void onColorPicked(View source, int newColor) {
		mListener.onColorPicked(source, newColor);
		dismiss();
	}

}
