package unnamed;

import android.view.View;

import de.lorleren.android.noteeverything.EditChecklistNote;

public final class ChecklistNoteCallbacks implements TextAppendListener, ItemClickListener {
    public final EditChecklistNote note;

    public ChecklistNoteCallbacks(EditChecklistNote note) {
        this.note = note;
    }

    @Override
    public final void appendText(String toAppend) {
        // A null text is ignored rather than appended.
        if (toAppend != null) {
            note.inputField.append(toAppend);
        }
    }

    @Override
    public final void onItemClicked(View view, ItemEvent event) {
        EditChecklistNote note = this.note;
        // When applicable, the event value is stored and the note redrawn. Otherwise the click
        // goes to the shared handler.
        if (ChecklistNoteKt.isApplicable(note)) {
            note.addBoxPadding = event.value;
            note.refresh();
        } else {
            ChecklistNoteKt.handle(view, event.target, null);
        }
    }
}
