/*
 * Reacts to text edits on one of several targets, with mode fixing both the target's type and the
 * reaction. Mode 0 treats the target as an EditChecklistNote and jumps its list to a matching item
 * while typing. Mode 1 treats it as a Button that is enabled only for non-empty text. Mode 2
 * treats it as an EditTextNote, setting linkifyDirty and refreshing its large-note banner. Higher
 * modes treat it as a LinedEditText whose search reruns after a pause. The mode must match the
 * target's class, or the casts throw ClassCastException. beforeTextChanged does nothing in any
 * mode.
 */
package unnamed;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.Button;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.EditTextNote;
import de.lorleren.android.noteeverything.view.LinedEditText;

public final class NoteTextWatcher implements TextWatcher {

   public final byte mode;
   public final KeyEvent.Callback target;


   public NoteTextWatcher(KeyEvent.Callback target, byte mode) {
      this.mode = mode;
      this.target = target;
   }

   private void ignoreAfterChange(Editable editable) {}

   private void ignoreBeforeChangeForChecklist(int start, int count, int after, CharSequence text) {}

   private void ignoreBeforeChangeForButton(int start, int count, int after, CharSequence text) {}

   private void ignoreBeforeChangeForNote(int start, int count, int after, CharSequence text) {}

   private void ignoreBeforeChangeForLinedText(int start, int count, int after, CharSequence text) {}

   private void ignoreTextChangeForButton(int start, int count, int after, CharSequence text) {}

   private void ignoreTextChangeForNote(int start, int count, int after, CharSequence text) {}

   private void ignoreTextChangeForLinedText(int start, int count, int after, CharSequence text) {}

   @Override
   public void afterTextChanged(Editable editable) {
      byte mode = this.mode;
      KeyEvent.Callback target = this.target;

      switch(mode) {
      case 0:
         return;
      case 1:
         Button button = (Button)target;
         // A null editable enables the button, just as non-empty text does.
         if(editable != null && editable.length() == 0) {
            button.setEnabled(false);
            return;
         }

         button.setEnabled(true);
         return;
      case 2:
         EditTextNote note = (EditTextNote)target;
         note.linkifyDirty = true;
         note.updateLargeNoteBanner();
         return;
      default:
         LinedEditText lined = (LinedEditText)target;
         lined.searchDirty = true;
         Runnable runnable = lined.searchRunnable;
         // Removing the pending runnable before posting it again means a burst of typing runs the
         // search only once, 300 ms after the last change.
         lined.removeCallbacks(runnable);
         lined.postDelayed(runnable, 300L);
         return;
      }
   }

   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      switch(this.mode) {
      default:
      }
   }

   @Override
   public void onTextChanged(CharSequence text, int start, int before, int count) {
      switch(this.mode) {
      case 0:
         // Selects the first checklist item that starts with the typed text
         EditChecklistNote note = (EditChecklistNote)this.target;
         if(note.itemCursor != null && !note.itemCursor.isClosed() && note.itemCursor.moveToFirst()) {
            do {
               Cursor cursor = note.itemCursor;
               String itemText = cursor.getString(cursor.getColumnIndex("item_text"));
               // A null item text counts as empty, so it matches only an empty query.
               if(itemText == null) {
                  itemText = "";
               }

               // Both sides are lower-cased, so typing "mi" selects an item "Milk"; the cursor
               // stays on the matched row.
               if(itemText.toLowerCase().startsWith(text.toString().toLowerCase())) {
                  note.listView.setSelection(note.itemCursor.getPosition());
                  return;
               }
            } while(note.itemCursor.moveToNext());

            return;
         }
      // Reached when the cursor is missing, closed or has no rows, and then nothing happens.
      default:
      }
   }
}
