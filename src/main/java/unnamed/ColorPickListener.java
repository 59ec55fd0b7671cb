package unnamed;

import android.view.View;

import de.lorleren.android.noteeverything.view.colorpicker.OnColorChangedListener;

/**
 * A colour picker's listener in colour-first form: a preview while the controls move, and the
 * final choice.
 */
public interface ColorPickListener extends OnColorChangedListener {
    void onColorPreview(int color, View view);

    void onColorSelected(int color, View view);

    @Override
    default void onColorChanged(View source, int color) {
        onColorPreview(color, source);
    }

    @Override
    default void onColorPicked(View source, int color) {
        onColorSelected(color, source);
    }
}
