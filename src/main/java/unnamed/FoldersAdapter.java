package unnamed;

import android.content.Context;
import android.database.Cursor;

import de.lorleren.android.noteeverything.FoldersListFull;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.Folders;

/**
 * Rows of the hierarchical folders list: first the folder shown, with its path and number of
 * notes, then its subfolders by name.
 */
public final class FoldersAdapter extends FlatFoldersAdapter {
    public FoldersAdapter(Context context, FoldersListFull list, int rowHeight, Cursor cursor) {
        super(context, R.layout.item_folderlist_flat, cursor);
        this.rowHeight = DisplayUtil.dpToPx(context, rowHeight);
    }

    @Override
    public String label(Context context, Cursor cursor) {
        String folder = cursor.getString(cursor.getColumnIndex("folder"));
        int count = cursor.getColumnIndex("count");
        if (count < 0) {
            return Folders.getFoldername(context, folder);
        }
        return Folders.getHumanReadablePath(context, folder) + " (" + cursor.getInt(count) + ")";
    }
}
