package unnamed;

import android.view.View;

import de.lorleren.android.noteeverything.EditVideoNote;

public final class EditVideoNoteListener implements TextAppendListener {

   public final byte mode;
   public final EditVideoNote target;


   public EditVideoNoteListener(EditVideoNote target, byte mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void onAction(View view, ItemEvent insets) {
      byte mode = this.mode;
      EditVideoNote note = target;

      // Mode 0 pads the top only in portrait on non-tablets, and mode 1 in any portrait. Other
      // modes pad the bottom in landscape only.
      switch(mode) {
      case 0:
         if(!ChecklistUtils.isLandscape(note) && !ChecklistUtils.isTablet(note)) {
            ChecklistUtils.setPadding(view, insets.top, null);
            return;
         }

         return;
      case 1:
         if(!ChecklistUtils.isLandscape(note)) {
            ChecklistUtils.setPadding(view, insets.top, null);
            return;
         }

         return;
      default:
         if(ChecklistUtils.isLandscape(note)) {
            FindInNoteController panel = note.findReplacePanel;
            if(panel != null && panel.isSearchBarVisible()) {
               // While the search bar shows, the bottom padding is zero instead of the inset.
               ChecklistUtils.setPadding(view, null, 0);
               return;
            }

            ChecklistUtils.setPadding(view, null, insets.bottom);
            return;
         }

      }
   }
}
