package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.lorleren.android.noteeverything.FoldersList;
import de.lorleren.android.noteeverything.NotesList;

import java.util.Collection;

public final class NotesListClickListener implements View.OnClickListener {
    public final byte kind;
    public final NotesList notesList;

    public NotesListClickListener(NotesList notesList, byte b) {
        this.kind = b;
        this.notesList = notesList;
    }

    @Override
    public final void onClick(View view) {
        byte b = this.kind;
        final NotesList activity = this.notesList;
        switch (b) {
            case 0:
                DialogBuilder builder = new DialogBuilder(activity, 2131821443);
                builder.setTitle(2131755933);
                builder.setPositiveButton(2131755262, new DialogClickHandler(this, (byte) 12));
                // A null negative handler only dismisses the dialog.
                builder.setNegativeButton(2131755176, null);
                builder.show();
                return;
            case 1:
                // The selected ids are stored before the picker starts, so the result handler has
                // them. The result returns under request code 3234.
                activity.notesToMove = ListCopier.copyOf((Collection) activity.viewModel.selectedIds.getValue());
                Intent it = new Intent();
                it.setClass(activity, FoldersList.class);
                it.setAction("android.intent.action.PICK");
                it.setData(Uri.EMPTY);
                it.putExtra("hint_text", 2131755998);
                activity.startActivityForResult(it, 3234);
                break;
            default:
                int i = NotesList.importState;
                DialogBuilder alertDialogBuilder = new DialogBuilder(activity, 0);
                alertDialogBuilder.setTitle(2131755935);
                alertDialogBuilder.setPositiveButton(2131755262, new ImportDialogClickListener(activity, (byte) 1));
                alertDialogBuilder.setNegativeButton(2131755176, null);
                alertDialogBuilder.show();
                break;
        }
    }
}
