package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import de.lorleren.android.noteeverything.EditChecklistNote;

/**
 * Shared click listener for several checklist buttons. Action 0 adds an item, 1 starts speech
 * input, and any other value opens a picker dialog.
 */
public final class ChecklistButtonListener implements View.OnClickListener {

    public final byte action;
    public final EditChecklistNote note;

    public ChecklistButtonListener(EditChecklistNote checklistNote, byte b) {
        this.action = b;
        this.note = checklistNote;
    }

    @Override
    public final void onClick(View view) {
        byte action = this.action;
        EditChecklistNote note = this.note;
        switch (action) {
            case 0:
                note.addItem();
                return;
            case 1:
                AppLogger.instance.log("EditChecklistNote.startVoiceRecognition()");
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                // The recognition result comes back to the note's onActivityResult under this
                // request code.
                note.startActivityForResult(intent, 79156446);
                return;
            default:
                Cursor query = note.getContentResolver().query(ContentContract.contentUri, null, null, null, null);
                DialogBuilder dialogBuilder = new DialogBuilder(note, 0);
                dialogBuilder.setNegativeButton(2131755176, null);
                dialogBuilder.setTitle(2131755901);
                dialogBuilder.setAdapter(new CursorListAdapter(note, query), new DialogClickListener(query, note, (byte) 7));
                ((DialogParams) dialogBuilder.params).onDismissListener = new CursorAction(query, (byte) 1);
                dialogBuilder.create().show();
                return;
        }
    }
}
