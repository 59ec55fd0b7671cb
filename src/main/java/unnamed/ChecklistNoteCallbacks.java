/*
 * Connects two callbacks to one checklist editor. Scanned barcode text is appended to the editor's
 * input field. When the editor is edge to edge, window insets set its list padding from the bottom
 * of the combined system-bar and keyboard insets. The insets object is returned unchanged on every
 * path.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.integration.BarcodeInsertedListener;

public final class ChecklistNoteCallbacks implements BarcodeInsertedListener, OnApplyWindowInsetsListener {
    public final EditChecklistNote note;

    public ChecklistNoteCallbacks(EditChecklistNote note) {
        this.note = note;
    }

    @Override
    public final void onBarcodeScanned(String toAppend) {
        // A null scan result leaves the input field untouched.
        if (toAppend != null) {
            note.inputField.append(toAppend);
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        EditChecklistNote note = this.note;
        // Edge to edge, the bottom inset is stored and the padding redone.
        if (ChecklistUtils.isEdgeToEdge(note)) {
            note.addBoxPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime()).bottom;
            note.updateListPadding();
        }
        return insets;
    }
}
