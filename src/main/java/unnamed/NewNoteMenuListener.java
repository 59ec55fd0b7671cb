package unnamed;

import android.content.DialogInterface;

import de.lorleren.android.noteeverything.NotesList;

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
            case 2131756063:
                return list.menuAction2;
            case 2131755704:
                return list.menuAction17;
            case 2131756090:
                return list.menuAction16;
            case 2131755719:
                return list.menuAction14;
            case 2131755194:
                return list.menuAction13;
            case 2131755273:
                return list.menuAction12;
            case 2131755356:
                return list.menuAction11;
            case 2131756088:
                return list.menuAction15;
            case 2131755682:
                return list.menuAction10;
            default:
                return null;
        }
    }
}
