package unnamed;

import android.view.View;

import de.lorleren.android.noteeverything.EditPhotoNote;
import de.lorleren.android.noteeverything.EditTextNote;

/**
 * Runs one of three click behaviours, picked by the mode given at construction. Each behaviour
 * opens the popup only for certain kinds of note.
 */
public final class NoteClickHandler implements TextAppendListener {

    @Override
    public final void onClick(View view, ItemEvent event) {
        EditTextNote note = this.note;
        switch (this.mode) {
            case 0: {
                int defaultMode = EditPhotoNote.DEFAULT_MODE;
                if (ChecklistUtils.isChecklistNote(note)) {
                    FindInNoteController controller = note.findReplacePanel;
                    boolean isSearchBarVisible = controller != null ? controller.isSearchBarVisible() : false;

                    // While the find/replace search bar is showing, the popup gets 0 instead of
                    // the event's resource id.
                    if (isSearchBarVisible) {
                        ChecklistUtils.showPopup(view, null, 0);
                    } else {
                        ChecklistUtils.showPopup(view, null, event.resId);
                    }
                }

                return;
            }

            case 1: {
                int defaultMode = EditPhotoNote.DEFAULT_MODE;
                // Mode 1 skips both checklist and plain notes. Any other mode except 0 skips only
                // checklist notes.
                if (!ChecklistUtils.isChecklistNote(note) && !ChecklistUtils.isPlainNote(note)) {
                    ChecklistUtils.showPopup(view, event.label, null);
                }

                return;
            }

            default: {
                int defaultMode = EditPhotoNote.DEFAULT_MODE;
                if (!ChecklistUtils.isChecklistNote(note)) {
                    ChecklistUtils.showPopup(view, event.label, null);
                }

                return;
            }
        }
    }

    public final byte mode;
    public final EditPhotoNote note;

    public NoteClickHandler(EditPhotoNote note, byte mode) {
        this.mode = mode;
        this.note = note;
    }
}
