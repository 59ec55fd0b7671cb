package unnamed;

import android.content.DialogInterface;

import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.R;

/**
 * Starts the note type picked in the new-note dialog, through the same action as its menu item,
 * in the current folder. Picking or cancelling ends the dialog's showing, so it is not shown again
 * on the next resume.
 */
public final class NewNoteMenuListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final NotesList list;

    public NewNoteMenuListener(NotesList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        list.newNoteDialogShowing = false;
        NotesMenuAction action = actionFor(list.menuAdapter.getItem(which).order);
        // A Pro type stays closed to other users.
        if (action != null && action.isEnabledForNotes()) {
            action.performAction();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        list.newNoteDialogShowing = false;
    }

    /** The menu action whose note type has this string id as its name. */
    public NotesMenuAction actionFor(int typeName) {
        switch (typeName) {
            case R.string.textnote:
                return list.newTextNoteAction;
            case R.string.paintnote:
                return list.newPaintNoteAction;
            case R.string.voicenote:
                return list.newVoiceNoteAction;
            case R.string.photonote:
                return list.newPhotoNoteAction;
            case R.string.checklistnote:
                return list.newChecklistAction;
            case R.string.durablechecklistnote:
                return list.newDurableChecklistAction;
            case R.string.gallerynote:
                return list.newGalleryNoteAction;
            case R.string.videonote:
                return list.newVideoNoteAction;
            case R.string.note_with_barcode:
                return list.barcodeNoteAction;
            default:
                return null;
        }
    }
}
