package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import de.lorleren.android.noteeverything.EditPaintNote;

/**
 * Window insets for the paint editor in the edge-to-edge layout: kind 0 (the painting) takes the
 * bottom inset, kind 1 (the controls' Done button) the top one.
 */
public final class PaintNoteClickListener implements OnApplyWindowInsetsListener {
    public final EditPaintNote activity;
    public final byte kind;

    public PaintNoteClickListener(EditPaintNote activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return activity.insetsPadding(kind == 1, kind == 0).onApplyWindowInsets(v, insets);
    }
}
