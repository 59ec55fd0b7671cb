/*
 * Handles a dialog choice, and kind chooses which of eight behaviours onClick runs. payload and
 * context hold the objects that behaviour needs, and each case casts them to its own types, so a
 * listener built with mismatched objects fails with ClassCastException on its first click.
 * Depending on the case, the choice index marks checklist items, changes a note's type, picks a
 * folder or note type, sets a priority or colour, or deletes a note.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.widget.AdapterView;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.EditDurableChecklistNote;
import de.lorleren.android.noteeverything.EditTextNote;
import de.lorleren.android.noteeverything.FoldersList;
import de.lorleren.android.noteeverything.FoldersListBase;
import de.lorleren.android.noteeverything.NEActivity;
import de.lorleren.android.noteeverything.NotesList;

import java.util.ArrayList;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
  /**
   * Tag read in onClick: 0 to 6 select the named cases, and any other value runs the cursor colour
   * case.
   */
  public final byte kind;
  public final Object context;
  public final Object payload;

  /**
   * Argument order is payload first and context second, the reverse of the NEActivity constructor
   * below.
   */
  public DialogClickListener(Object obj, Object obj2, byte b) {
    kind = b;
    payload = obj;
    context = obj2;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    byte b = kind;
    Object obj = payload;
    Object obj2 = context;
    switch (b) {
      case 0:
      {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) obj;
        EditDurableChecklistNote editDurableChecklistNote = (EditDurableChecklistNote) obj2;
        // Choices 0, 1 and 2 pass checked states -1, 0 and 1 for the long-pressed item's row id;
        // other indices do nothing.
        if (which == 0) {
          editDurableChecklistNote.setItemChecked(-1, adapterContextMenuInfo.id);
        }
        if (which == 1) {
          editDurableChecklistNote.setItemChecked(0, adapterContextMenuInfo.id);
        }
        if (which == 2) {
          editDurableChecklistNote.setItemChecked(1, adapterContextMenuInfo.id);
        }
        return;
      }
      case 1:
      {
        EditTextNote editTextNote = (EditTextNote) obj2;
        // The payload maps each dialog position to a resource id, and that id, not the position,
        // picks the conversion below.
        int i = ((int[]) obj)[which];

        if (i == 2131756063) {
          NoteTypeHelper.INSTANCE.update(editTextNote.noteType, 0);
          editTextNote.convertChecklistToText();
        } else {
          if (i == 2131755194) {
            NoteTypeHelper.INSTANCE.update(editTextNote.noteType, 4);
            editTextNote.saveNote();
            // getClass().equals matches the exact class only, so a subclass of EditTextNote skips
            // this import.
            if (editTextNote.getClass().equals(EditTextNote.class)) {
              editTextNote.importChecklistItems(false);
            }
            if (editTextNote.getClass().equals(EditDurableChecklistNote.class)) {
              ContentValues contentValues = new ContentValues();
              contentValues.put("checked", (Integer) 0);
              ContentResolver contentResolver = editTextNote.getContentResolver();
              Uri uri = editTextNote.noteUri;
              String[] strArr = ChecklistColumns.projection;
              // For this note, whose id is path segment 1 of noteUri, items stored as checked -1
              // are reset to 0 before the type change.
              contentResolver.update(Uri.withAppendedPath(uri, "checklistitems"), contentValues, "note_id=? AND checked=?", new String[]{editTextNote.noteUri.getPathSegments().get(1), String.valueOf(-1)});
              contentValues.clear();
            }
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("type", (Integer) 4);
            contentValues2.put("encrypted", (Integer) 0);
            // Writes type 4 and clears the encrypted flag on the note row itself, after the note
            // has been saved.
            editTextNote.getContentResolver().update(editTextNote.noteUri, contentValues2, null, null);

            editTextNote.openAndClose();
          } else if (i == 2131755273) {
            NoteTypeHelper.INSTANCE.update(editTextNote.noteType, 5);
            editTextNote.saveNote();
            if (editTextNote.getClass().equals(EditTextNote.class)) {
              editTextNote.importChecklistItems(true);
            }
            ContentValues contentValues3 = new ContentValues();
            contentValues3.put("type", (Integer) 5);
            contentValues3.put("encrypted", (Integer) 0);
            editTextNote.getContentResolver().update(editTextNote.noteUri, contentValues3, null, null);

            editTextNote.openAndClose();
          }
        }
        return;
      }
      case 2:
      {
        FoldersListBase foldersListBase = (FoldersListBase) obj2;
        foldersListBase.showDialog(0);
        // Shows dialog 0 first, then starts the work on a new thread, passing this listener to the
        // runnable.
        new Thread(new TaskRunnable(this, (byte) 19)).start();
        return;
      }
      case 3:
      {
        NotesList notesList = (NotesList) obj2;
        int intValue = ((Integer) ((ArrayList) obj).get(which)).intValue();
        Intent intent = new Intent();
        intent.setClass(notesList, FoldersList.class);
        intent.setAction("android.intent.action.PICK");
        intent.setData(Uri.parse("content://dummy/" + String.valueOf(intValue)));
        intent.putExtra("hint_text", 2131755996);
        intent.putExtra("hide_recycle_bin", true);
        intent.putExtra("type", intValue);
        notesList.startActivityForResult(intent, 2131755238);
        return;
      }
      case 4:
      {
        NotesList notesList2 = (NotesList) obj2;
        String str = ((String[]) obj)[which];
        int i2 = NotesList.folderId;
        notesList2.folder = str;
        // The chosen folder name is kept in the field and stored under "folder"; apply writes it
        // asynchronously before the notes reload.
        SharedPreferences.Editor edit = notesList2.getSharedPreferences(PreferenceNames.getName(notesList2), 0).edit();
        edit.putString("folder", str);
        edit.apply();
        notesList2.reloadNotes();
        notesList2.removeDialog(3);
        return;
      }
      case 5:
      {
        ((NotesList) obj2).getContentResolver().delete((Uri) obj, null, null);
        return;
      }
      case 6:
      {
        ContentValues contentValues4 = new ContentValues();
        // Here payload is the Activity and context the note Uri, and the choice index is stored
        // directly as the priority.
        contentValues4.put("priority", Integer.valueOf(which));
        Activity activity = (Activity) obj;
        activity.getContentResolver().update((Uri) obj2, contentValues4, null, null);
        // Notifying the provider's content URI lets observers of the whole notes collection
        // reload.
        activity.getContentResolver().notifyChange(NotesProviderContract.CONTENT_URI, null);
        return;
      }
      default:
      {
        Cursor cursor = (Cursor) obj;
        // The cursor row at the choice index supplies the colour in column 2; invalidate redraws
        // the indicator with it.
        cursor.moveToPosition(which);
        EditChecklistNote editChecklistNote = (EditChecklistNote) obj2;
        int i3 = cursor.getInt(2);
        editChecklistNote.priority = which;
        editChecklistNote.colorIndicator.setColor(i3);
        editChecklistNote.colorIndicator.invalidate();
        return;
      }
    }
  }

  /**
   * Stores the activity as context; kind has the same meaning as in the other constructor.
   */
  public DialogClickListener(NEActivity fragment, Object obj, byte b) {
    kind = b;
    context = fragment;
    payload = obj;
  }
}
