/*
 * Handles two NotesList dialogs, chosen by mode: mode 0 maps the picked import option to an
 * action, and any other mode empties the recycle-bin folder whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.lorleren.android.noteeverything.MassImport;
import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.DBFolders;

public final class ImportDialogClickListener implements DialogInterface.OnClickListener {

   public final byte mode;
   public final NotesList target;


   public ImportDialogClickListener(NotesList target, byte mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      byte mode = this.mode;
      NotesList notesList = this.target;

      if(mode == 0) {
         // Options by index: 0 picks a plain-text file, 1 opens MassImport for the current folder,
         // 2 and 3 show help for the two CSV formats, and 4 runs the backup action; any other
         // index does nothing.
         switch(which) {
         case 0:
            notesList.pickFile(R.string.import_notes, "text/plain");
            return;
         case 1:
            Intent intent = new Intent();
            intent.setClass(notesList, MassImport.class);
            intent.putExtra("folder", notesList.curfolder);
            notesList.startActivity(intent);
            return;
         case 2:
            notesList.showHelpDialog(R.string.import_csv_plain);
            return;
         case 3:
            notesList.showHelpDialog(R.string.import_csv_outlook);
            return;
         case 4:
            notesList.backupAction.performAction();
            return;
         default:
         }
      } else {
         Uri uri = DBFolders.getFolderUri(DBFolders.RECYCLE_BIN);
         // Deletes through the recycle-bin folder URI with no selection and no arguments.
         notesList.getContentResolver().delete(uri, null, null);
      }

   }
}
