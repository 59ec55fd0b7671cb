/*
 * Handles taps on checklist rows: when a tap lands near the row's checkbox, the item's checked
 * column is changed through the content resolver. The byte kind picks the behaviour. Kind 0
 * toggles between two states. Any other kind treats the activity as an EditDurableChecklistNote
 * and cycles through three states. Both paths read the last touch x from the TouchInterceptor list
 * and mirror it in right-to-left layouts. They then update the item URI, issue an update on the
 * note URI and call updateProgress. Taps elsewhere, or on a read-only note, change nothing.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.EditDurableChecklistNote;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.view.TouchInterceptor;

public final class ChecklistItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Picks the branch in onItemClick: 0 for the two-state toggle, any other value for the
     * three-state cycle.
     */
    public final byte kind;
    public final EditChecklistNote note;

    public ChecklistItemClickListener(EditChecklistNote editChecklistNote, byte b) {
        this.kind = b;
        this.note = editChecklistNote;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        int newValue;
        byte b = this.kind;
        EditChecklistNote noteActivity = this.note;
        switch (b) {
            case 0:
                TouchInterceptor list = (TouchInterceptor) adapterView;
                // Last x coordinate the list recorded, in pixels, measured from the left edge
                // until it is mirrored below.
                float xTouchPoint = list.getLastTouchpoint();
                View checkbox = view.findViewById(R.id.chkDone);
                // Mirror the touch position for right-to-left layouts
                if (view.getLayoutDirection() == 1) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        // Example: a window 1080 wide and a touch at 1000 gives 80, so in
                        // right-to-left layouts a tap near the right edge counts as near the
                        // checkbox.
                        xTouchPoint = ((float) noteActivity.getWindowManager().getCurrentWindowMetrics().getBounds().width()) - xTouchPoint;
                    } else {
                        xTouchPoint = ((float) noteActivity.getWindowManager().getDefaultDisplay().getWidth()) - xTouchPoint;
                    }
                }
                // The hit zone is twice the checkbox width: with a 48px checkbox, only x below 96
                // toggles; other taps return without any update.
                if (!noteActivity.readOnly && xTouchPoint < ((float) (checkbox.getWidth() << 1))) {
                    Cursor cursor = (Cursor) list.getItemAtPosition(i);
                    // Any stored value other than 1 counts as unchecked, so newValue is always 0
                    // or 1 and the XOR below stores its opposite, e.g. 1 becomes 0.
                    if (cursor.getInt(cursor.getColumnIndex("checked")) == 1) {
                        newValue = 1;
                    } else {
                        newValue = 0;
                    }
                    ContentValues values = new ContentValues();
                    values.put("checked", Integer.valueOf(newValue ^ 1));
                    String[] projection = de.lorleren.android.noteeverything.provider.ChecklistItem.SUGGESTION_PROJECTION;
                    // The single item is addressed by appending "checklistitems" and the row id j
                    // to the note URI.
                    noteActivity.getContentResolver().update(ContentUris.withAppendedId(Uri.withAppendedPath(noteActivity.noteUri, "checklistitems"), j), values, null, null);
                    // A second update with null values on the note URI itself, issued after the
                    // item change and before the progress refresh.
                    noteActivity.getContentResolver().update(noteActivity.noteUri, null, null, null);
                    noteActivity.updateProgress();
                    return;
                }
                return;
            default:
                // Throws ClassCastException if this listener was built with kind other than 0 for
                // a plain EditChecklistNote.
                EditDurableChecklistNote durableActivity = (EditDurableChecklistNote) noteActivity;
                TouchInterceptor list2 = (TouchInterceptor) adapterView;
                float xTouchPoint2 = list2.getLastTouchpoint();
                View checkbox2 = view.findViewById(R.id.chkDone);
                if (view.getLayoutDirection() == 1) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        xTouchPoint2 = ((float) durableActivity.getWindowManager().getCurrentWindowMetrics().getBounds().width()) - xTouchPoint2;
                    } else {
                        xTouchPoint2 = ((float) durableActivity.getWindowManager().getDefaultDisplay().getWidth()) - xTouchPoint2;
                    }
                }
                if (!durableActivity.readOnly && xTouchPoint2 < ((float) (checkbox2.getWidth() << 1))) {
                    Cursor cursor2 = (Cursor) list2.getItemAtPosition(i);
                    int checkedState = cursor2.getInt(cursor2.getColumnIndex("checked"));
                    // Cycle through the states -1 -> 0 -> 1 -> -1
                    if (checkedState == -1) {
                        newValue = 0;
                    } else if (checkedState == 0) {
                        newValue = 1;
                    } else {
                        // Every value other than -1 or 0, not just 1, maps to -1.
                        newValue = -1;
                    }
                    ContentValues values2 = new ContentValues();
                    // Unlike the two-state branch, the computed state is stored as is, not
                    // inverted.
                    values2.put("checked", Integer.valueOf(newValue));
                    String[] projection2 = de.lorleren.android.noteeverything.provider.ChecklistItem.SUGGESTION_PROJECTION;
                    durableActivity.getContentResolver().update(ContentUris.withAppendedId(Uri.withAppendedPath(durableActivity.noteUri, "checklistitems"), j), values2, null, null);
                    durableActivity.getContentResolver().update(durableActivity.noteUri, null, null, null);
                    durableActivity.updateProgress();
                    return;
                }
                return;
        }
    }
}
