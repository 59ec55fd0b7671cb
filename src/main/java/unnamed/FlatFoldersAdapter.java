/*
 * Binds each cursor row to the layout's tvFolderTitle: bindView takes the text from label and
 * applies rowHeight and textScale, which must be set before rows are bound, and subclasses change
 * only label.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.Folders;

/** Rows of the folders list: each folder's readable name at the row height and text size set. */
public class FlatFoldersAdapter extends ResourceCursorAdapter {
    /**
     * Minimum height of the title in pixels; the default 0 adds no minimum.
     */
    public int rowHeight;
    public float textScale;

    public FlatFoldersAdapter(Context context, int layout, Cursor cursor) {
        super(context, layout, cursor, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.tvFolderTitle);
        title.setText(label(context, cursor));
        title.setMinHeight(rowHeight);
        // 0 or below keeps the layout's text size; otherwise the value is in dp, so 18 gives 18dp
        // text.
        if (textScale > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textScale);
        }
    }

    public String label(Context context, Cursor cursor) {
        return Folders.getHumanReadablePath(context, cursor.getString(cursor.getColumnIndex("folder")));
    }
}
