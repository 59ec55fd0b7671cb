/*
 * Turns the system-bar insets of an EditVideoNote window into view padding, with mode choosing the
 * rule, and returns the insets it received in every branch.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import de.lorleren.android.noteeverything.EditVideoNote;

public final class EditVideoNoteListener implements OnApplyWindowInsetsListener {

   public final byte mode;
   public final EditVideoNote target;


   public EditVideoNoteListener(EditVideoNote target, byte mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
      Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
      byte mode = this.mode;
      EditVideoNote note = target;

      switch(mode) {
      // Mode 0 applies the top inset only in portrait on a device that is not a tablet; mode 1
      // applies it in portrait on any device.
      case 0:
         if(!ChecklistUtils.isLandscape(note) && !ChecklistUtils.isTablet(note)) {
            ChecklistUtils.updatePadding(view, insets.top, null);
            return windowInsets;
         }

         return windowInsets;
      case 1:
         if(!ChecklistUtils.isLandscape(note)) {
            ChecklistUtils.updatePadding(view, insets.top, null);
            return windowInsets;
         }

         return windowInsets;
      default:
         // In landscape the bottom inset becomes the bottom padding, for example 48 for a 48-pixel
         // bar, but it is set to 0 while the find-and-replace panel is visible; in portrait
         // nothing changes.
         if(ChecklistUtils.isLandscape(note)) {
            FindInNoteController panel = note.findReplacePanel;
            if(panel != null && panel.isVisible()) {
               ChecklistUtils.updatePadding(view, null, 0);
               return windowInsets;
            }

            ChecklistUtils.updatePadding(view, null, insets.bottom);
            return windowInsets;
         }
         return windowInsets;
      }
   }
}
