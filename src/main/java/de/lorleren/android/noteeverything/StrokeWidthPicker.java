/*
 * A dialog for choosing a stroke width, either from a seek bar running from 0 to 50 or from four
 * preset buttons, and it reports the width to the listener. Preset values come from the default
 * shared preferences and default to 10, 20, 30 and 40. Long-pressing a preset saves the current
 * seek-bar value into that preset. With no listener, the OK and preset taps do nothing and the
 * dialog stays open.
 */
package de.lorleren.android.noteeverything;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

public class StrokeWidthPicker extends Dialog {
	
	private Button btnOK;
	private Button btnCancel;
	private SeekBar sekWidth;
	private OnStrokeWidthChangedListener mListener;
	private static final String PREF_PRESET = "stroke_width_preset_";
	private float mInitialWidth;
	
	public interface OnStrokeWidthChangedListener {
		public void onStrokeWidthChanged(float newWidth);
	}

	public StrokeWidthPicker(Context context, OnStrokeWidthChangedListener listener, float initialWidth) {
		super(context);
		mListener = listener;
		mInitialWidth = initialWidth;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.strokewidthpicker);
		setTitle(R.string.strokewidth);
		
		btnOK = (Button) findViewById(R.id.btnOK);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		sekWidth = (SeekBar) findViewById(R.id.sekWidth);
		sekWidth.setMax(50);
		// The float is cut toward zero, so 12.7 becomes 12, and the SeekBar keeps the value within
		// its 0 to 50 range.
		sekWidth.setProgress((int)mInitialWidth);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StrokeWidthPicker.this.dismiss();
			}
		});
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onStrokeWidthChanged(sekWidth.getProgress());
					StrokeWidthPicker.this.dismiss();
				}
			}
		});
		
		View.OnClickListener presetClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The tag holds the Integer set in the loop below or by a long press, and it
					// is read back through its text form.
					int width = Integer.valueOf(v.getTag().toString());
					mListener.onStrokeWidthChanged(width);
					StrokeWidthPicker.this.dismiss();
				}
			}
		};

		View.OnLongClickListener presetLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				String fullName = getContext().getResources().getResourceName(v.getId());
				// Takes the last character of the resource name, so an id named btnPreset3 gives
				// "3". That matches the key the loop reads, and it works only because the suffixes
				// are single digits.
				String number = fullName.substring(fullName.length() - 1);
				
				Button myButton = (Button) v;
				myButton.setText(String.valueOf(sekWidth.getProgress()));
				v.setTag(sekWidth.getProgress());
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(PREF_PRESET + number, sekWidth.getProgress());
				// commit writes the value right away, before the long press returns.
				editor.commit();
				return true;
			}
		};

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		for (int i = 1; i <= 4; ++i) {
			// Finds the buttons by name, btnPreset1 to btnPreset4. The layout must define all
			// four, or the cast button below is null.
			int id = getContext().getResources().getIdentifier("btnPreset" + i, "id", "de.lorleren.android.noteeverything");
			Button connectedButton = (Button) findViewById(id);
			
			int width = prefs.getInt(PREF_PRESET + i, i * 10);
			connectedButton.setText(String.valueOf(width));
			
			connectedButton.setTag(width);
			
			connectedButton.setOnClickListener(presetClickListener);
			connectedButton.setOnLongClickListener(presetLongClickListener);
		}
	}
}
