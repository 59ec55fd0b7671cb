/*
 * Shows a color picker dialog in which a color circle, a hue slider and a value slider keep each
 * other in step, alongside ten preset buttons colored from default shared preferences. Changes are
 * routed through onColorChanged, and a final choice goes to the constructor's listener before the
 * dialog dismisses itself. Views are looked up in onCreate, so the view fields stay null until the
 * dialog is created.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.view.colorpicker.ColorCircle;
import de.lorleren.android.noteeverything.view.colorpicker.ColorSlider;

public final class ColorPickerDialog extends Dialog implements ColorPickerListener {
    public final ColorPickerListener listener;
    public final int initialColor;

    public ColorCircle colorCircle;
    public ColorSlider hueSlider;
    public ColorSlider valueSlider;

    public ColorPickerDialog(final Context context, final ColorPickerListener listener, final int initialColor) {
        super(context);

        this.listener = listener;
        this.initialColor = initialColor;
    }

    @Override
    public final void onColorSelected(final int color, final View view) {
        // Forwards the chosen color and its source view, then closes the dialog.
        this.listener.onColorSelected(color, view);
        this.dismiss();
    }

    @Override
    public final void onColorChanged(final int color, final View view) {
        // The source view decides what to update: a circle change recolors both sliders, a hue
        // change updates the circle and the value slider, and a value change updates only the
        // circle, so nothing writes back to its source.
        if (view == this.colorCircle) {
            this.valueSlider.setColors(Color.WHITE, color);
            this.hueSlider.setColors(color, Color.BLACK);
        } else if (view == this.hueSlider) {
            this.colorCircle.setColor(color);
            this.valueSlider.setColors(Color.WHITE, color);
        } else if (view == this.valueSlider) {
            this.colorCircle.setColor(color);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_color);
        this.colorCircle = (ColorCircle) this.findViewById(R.id.color_circle);
        this.hueSlider = (ColorSlider) this.findViewById(R.id.hue_slider);
        this.valueSlider = (ColorSlider) this.findViewById(R.id.value_slider);
        // All three views report to this dialog, which is why onColorChanged compares its view
        // argument against these fields.
        this.colorCircle.setOnColorChangedListener(this);
        this.hueSlider.setOnColorChangedListener(this);
        this.valueSlider.setOnColorChangedListener(this);
        // Seeds the views as a circle change would: hue slider from the color to black, value
        // slider from white to the color.
        this.colorCircle.setColor(this.initialColor);
        this.hueSlider.setColors(this.initialColor, Color.BLACK);
        this.valueSlider.setColors(Color.WHITE, this.initialColor);
        this.setTitle(R.string.dialog_noteeditor_title_colorpicker);
        final ClearDatabaseHolder onClickListener = new ClearDatabaseHolder(this, (byte) 6);
        final PresetLongClickListener onLongClickListener = new PresetLongClickListener(this, (byte) 0);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());

        for (int i = 0; i <= 9; ++i) {
            // Buttons are found by the names btnPreset0 to btnPreset9 in the app's package.
            final ImageButton button = (ImageButton) this.findViewById(this.getContext().getResources().getIdentifier("btnPreset" + i, "id", "de.lorleren.android.noteeverything"));

            // Index 3 has no case and keeps white.
            int defaultColor = Color.WHITE; // white
            switch (i) {
                case 0:
                    defaultColor = Color.BLACK; // BLACK
                    break;
                case 1:
                    defaultColor = Color.GRAY; // GRAY
                    break;
                case 2:
                    defaultColor = Color.LTGRAY; // LTGRAY
                    break;
                case 4:
                    defaultColor = Color.RED; // RED
                    break;
                case 5:
                    defaultColor = Color.GREEN;
                    break;
                case 6:
                    defaultColor = Color.BLUE;
                    break;
                case 7:
                    defaultColor = Color.YELLOW;
                    break;
                case 8:
                    defaultColor = Color.MAGENTA;
                    break;
                case 9:
                    defaultColor = Color.CYAN;
                    break;
                default:
                    break;
            }

            // A saved color under color_preset_<i> overrides the default; with nothing saved,
            // button 4 shows red.
            final int color = preferences.getInt("color_preset_" + i, defaultColor);
            button.setImageResource(R.drawable.shape_rectangle);
            // SRC_ATOP tints the rectangle shape with the preset color, and the tag stores that
            // same color on the button.
            button.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            button.setTag(color);

            button.setOnClickListener(onClickListener);
            button.setOnLongClickListener(onLongClickListener);
        }
    }
}
