/*
 * Click handler for actions on the notes list, chosen by kind. Kind 0 asks for confirmation, then
 * queues a background batch delete of the selected notes. Kind 1 saves the selection and opens the
 * folder list in pick mode. Any other kind asks whether to empty the trash and hands the
 * confirmation to ImportDialogClickListener.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import de.lorleren.android.noteeverything.FoldersList;
import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.worker.BatchDeleteWorker;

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
                // The delete confirmation uses the destructive dialog style.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DestructiveDialogTheme);
                builder.setTitle(R.string.really_delete_selected);
                // The ids are copied before stopMultiselection below empties the selection.
                builder.setPositiveButton(R.string.delete, (dialog, which) -> {
                    long[] ids = activity.bridge.getSelectedItemIds();
                    BatchDeleteWorker.Companion.enqueue(activity, ids);
                    activity.bridge.stopMultiselection();
                    // Refreshes the bottom panel after the selection has been cleared.
                    activity.updateBottomPanel();
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                return;
            case 1:
                // The selection is saved on the activity before the picker starts, because the
                // chosen folder comes back later under request code 3234.
                activity.checkedItemIds = activity.bridge.getSelectedItemIds();
                Intent it = new Intent();
                it.setClass(activity, FoldersList.class);
                it.setAction("android.intent.action.PICK");
                it.setData(Uri.EMPTY);
                // Passes a resource id as the hint, not the resolved text.
                it.putExtra("hint_text", R.string.select_folder_hint_move);
                activity.startActivityForResult(it, 3234);
                break;
            default:
                // Theme 0 uses the default alert dialog theme, unlike the delete confirmation
                // above.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, 0);
                alertDialogBuilder.setTitle(R.string.really_empty_trash);
                // The positive button hands the actual work to ImportDialogClickListener, built
                // with kind 1.
                alertDialogBuilder.setPositiveButton(R.string.delete, new ImportDialogClickListener(activity, (byte) 1));
                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                alertDialogBuilder.show();
                break;
        }
    }
}
