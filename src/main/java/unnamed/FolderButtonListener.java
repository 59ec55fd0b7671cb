/*
 * Handles EditFolder's buttons: on save it builds a full folder path from the typed name, then
 * either updates the edited folder's row or inserts a new row through the content resolver, and
 * reports RESULT_OK; every kind finishes the activity.
 */
package unnamed;

import android.content.ContentValues;
import android.view.View;

import de.lorleren.android.noteeverything.EditFolder;
import de.lorleren.android.noteeverything.provider.DBFolders;

/**
 * EditFolder's buttons: kind 0 saves the name (a new folder inside the "folder" extra, or the
 * edited folder renamed in its parent), any other kind cancels.
 */
public final class FolderButtonListener implements View.OnClickListener {
    public final EditFolder activity;
    public final byte kind;

    public FolderButtonListener(EditFolder activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        EditFolder activity = this.activity;
        if (kind == 0) {
            String name = activity.nameEditor.getText().toString();
            ContentValues values = new ContentValues();
            // A set originalName means an existing folder is edited, so the new path keeps its
            // parent and replaces only the last name.
            if (activity.originalName != null) {
                values.put("folder", child(DBFolders.getParent(activity.originalName), name));
                activity.getContentResolver().update(DBFolders.getFolderUri(activity.originalName), values, null, null);
            } else {
                // With no folderName the new folder goes under the root, the separator itself.
                values.put("folder", child(activity.folderName == null ? DBFolders.SEPARATOR : activity.folderName, name));
                activity.getContentResolver().insert(DBFolders.CONTENT_URI, values);
            }
            activity.setResult(EditFolder.RESULT_OK);
        }
        activity.finish();
    }

    private static String child(String parent, String name) {
        // Adds the separator only when the parent does not already end with it, so the root as
        // parent gives a single separator before the name.
        return parent.endsWith(DBFolders.SEPARATOR) ? parent + name : parent + DBFolders.SEPARATOR + name;
    }
}
