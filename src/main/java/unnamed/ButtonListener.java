package unnamed;

import android.content.Intent;
import android.view.View;

import de.lorleren.android.noteeverything.EditFolder;
import de.lorleren.android.noteeverything.FoldersListFull;
import de.lorleren.android.noteeverything.provider.DBFolders;

/**
 * The hierarchical folders list's buttons by kind: 0 shows or hides the button bar, 1 renames the
 * folder shown, 2 opens the recycle bin, 3 goes up a level, 4 makes a folder in the folder shown.
 */
public final class ButtonListener implements View.OnClickListener {
    public final FoldersListFull list;
    public final byte kind;

    public ButtonListener(FoldersListFull list, byte kind) {
        this.list = list;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        FoldersListFull list = this.list;
        switch (kind) {
            case 0:
                list.setButtonBarVisible(list.buttonBar.getVisibility() != View.VISIBLE);
                break;
            case 1:
                // The top folder has no name of its own to change.
                if (DBFolders.getDepthLevel(list.currentFolder) > 0) {
                    list.renameFolder(DBFolders.getFolderUri(list.currentFolder), list.titleView.getText().toString());
                }
                break;
            case 2:
                list.showFolder(DBFolders.RECYCLE_BIN);
                break;
            case 3:
                list.navigateTo(DBFolders.getParent(list.currentFolder));
                break;
            default:
                list.startActivity(new Intent(list, EditFolder.class).setAction(Intent.ACTION_INSERT).putExtra("folder", list.currentFolder));
                break;
        }
    }
}
