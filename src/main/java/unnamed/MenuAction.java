/*
 * One class serves all the paint editor's menu entries, with kind choosing the title, icon,
 * summary, enabled state and what invoke does to the activity's PaintingView. The one-argument
 * constructor makes the fullscreen entry. Entries read the view's paint, canvas and undo lists,
 * and those that change them call invalidateOptionsMenu, so the eraser summary and the undo
 * entry's enabled state are computed again.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import de.lorleren.android.noteeverything.EditPaintNote;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.StrokeWidthPicker;
import de.lorleren.android.noteeverything.view.PaintingView;
import de.lorleren.android.noteeverything.view.colorpicker.ExtColorPickerDialog;
import de.lorleren.android.noteeverything.view.colorpicker.OnColorChangedListener;

/**
 * The paint editor's menu actions. Kind 0: stroke width, 1: fullscreen, 2: pen or eraser,
 * 3: fill the painting with a colour, 4: undo the last stroke, 5: pen colour.
 */
public final class MenuAction extends BaseActionItem {
    public final EditPaintNote activity;
    public final byte kind;

    public MenuAction(EditPaintNote activity) {
        this(activity, (byte) 1);
    }

    public MenuAction(EditPaintNote activity, byte kind) {
        super(2, false);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public int getTitleResId() {
        switch (kind) {
            case 0:
                return R.string.strokewidth;
            case 1:
                return R.string.fullscreen;
            case 2:
                return R.string.pen;
            case 3:
                return R.string.clear_paint;
            case 4:
                return R.string.menu_paint_undo;
            default:
                return R.string.color;
        }
    }

    @Override
    public int getIconResId() {
        switch (kind) {
            case 0:
                return R.drawable.ic_48_menu_strokewidth;
            case 1:
                return R.drawable.ic_48_menu_fullscreen;
            case 2:
                return R.drawable.ic_48_menu_eraser;
            case 3:
                return R.drawable.ic_36_note_paint;
            case 4:
                return R.drawable.ic_menu_undo;
            default:
                return R.drawable.ic_48_menu_color;
        }
    }

    @Override
    public int getSummaryResId() {
        // The summary follows the paint: no transfer mode means the pen is active, so the entry
        // offers to enable the eraser.
        if (kind == 2) {
            return activity.paintingView.paint.getXfermode() == null ? R.string.enable_eraser : R.string.disable_eraser;
        }
        return getTitleResId();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public boolean isEnabledForNotes() {
        // Undo is disabled while there is no stroke left to remove; every other kind stays
        // enabled.
        return kind != 4 || !activity.paintingView.undoPaths.isEmpty();
    }

    public void invoke() {
        final PaintingView view = activity.paintingView;
        switch (kind) {
            case 0:
                // The picker starts at the view's current width and hands the chosen width to
                // activity::updateStrokeWidth.
                new StrokeWidthPicker(activity, activity::updateStrokeWidth, view.getStrokeWidth()).show();
                break;
            case 1:
                activity.setFullscreen(true);
                break;
            case 2:
                // Switches mode based on the current transfer mode, then rebuilds the menu so
                // getSummaryResId is read again.
                activity.setEraserMode(view.paint.getXfermode() != null);
                activity.invalidateOptionsMenu();
                break;
            case 3:
                // The fill dialog starts at white; only a final pick acts, and live changes do
                // nothing.
                new ExtColorPickerDialog(activity, new OnColorChangedListener() {
                    @Override
                    public void onColorChanged(View source, int color) {
                    }

                    @Override
                    public void onColorPicked(View source, int color) {
                        // Without a canvas the pick is ignored; filling drops the undo history.
                        if (view.canvas == null) {
                            return;
                        }
                        view.canvas.drawColor(color);
                        // Both lists are cleared together so they stay the same length, since undo
                        // removes one entry from each.
                        view.undoPaths.clear();
                        view.undoPaints.clear();
                        activity.invalidateOptionsMenu();
                        view.setChanged(true);
                        view.invalidate();
                    }
                }, Color.WHITE).show();
                break;
            case 4:
                // Drops the newest stroke together with its paint from the ends of the two lists;
                // the redraw leaves it out, and the menu rebuild can disable undo.
                if (!view.undoPaths.isEmpty()) {
                    view.undoPaths.removeLast();
                    view.undoPaints.removeLast();
                    view.invalidate();
                    activity.invalidateOptionsMenu();
                }
                break;
            default:
                // The activity itself receives the picked pen colour; the dialog starts at the
                // current one.
                new ExtColorPickerDialog(activity, activity, view.getColor()).show();
                break;
        }
    }
}
