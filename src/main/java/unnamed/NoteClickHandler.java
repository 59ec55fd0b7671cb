package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import de.lorleren.android.noteeverything.EditPhotoNote;
import de.lorleren.android.noteeverything.EditTextNote;

/**
 * Window insets for the photo editor's views, picked by the mode given at construction: mode 0
 * pads the bottom in landscape, mode 1 the top in portrait on phones, others the top in portrait.
 */
public final class NoteClickHandler implements OnApplyWindowInsetsListener {

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets event = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        EditTextNote note = this.note;
        switch (this.mode) {
            case 0: {
                int defaultMode = EditPhotoNote.DEFAULT_MODE;
                if (ChecklistUtils.isLandscape(note)) {
                    FindInNoteController controller = note.findReplacePanel;
                    boolean isSearchBarVisible = controller != null ? controller.isVisible() : false;

                    // While the find/replace search bar is showing, the bottom padding is 0 instead
                    // of the inset.
                    if (isSearchBarVisible) {
                        ChecklistUtils.updatePadding(view, null, 0);
                    } else {
                        ChecklistUtils.updatePadding(view, null, event.bottom);
                    }
                }

                return insets;
            }

            case 1: {
                int defaultMode = EditPhotoNote.DEFAULT_MODE;
                // Mode 1 skips landscape and tablets. Any other mode except 0 skips only
                // landscape.
                if (!ChecklistUtils.isLandscape(note) && !ChecklistUtils.isTablet(note)) {
                    ChecklistUtils.updatePadding(view, event.top, null);
                }

                return insets;
            }

            default: {
                int defaultMode = EditPhotoNote.DEFAULT_MODE;
                if (!ChecklistUtils.isLandscape(note)) {
                    ChecklistUtils.updatePadding(view, event.top, null);
                }

                return insets;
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
