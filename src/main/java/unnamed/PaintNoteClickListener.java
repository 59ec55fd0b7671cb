package unnamed;

import android.view.View;

import de.lorleren.android.noteeverything.EditPaintNote;

/**
 * Clicks in the paint editor. Kind 0 (the painting) leaves fullscreen; kind 1 (Done) closes the
 * editor, which saves the painting.
 */
public final class PaintNoteClickListener implements View.OnClickListener {
    public final EditPaintNote activity;
    public final byte kind;

    public PaintNoteClickListener(EditPaintNote activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            if (activity.fullscreen) {
                activity.setFullscreen(false);
            }
        } else {
            activity.finish();
        }
    }
}
