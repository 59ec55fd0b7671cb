package unnamed;

import android.view.View;

import de.lorleren.android.noteeverything.FoldersListBase;
import de.lorleren.android.noteeverything.provider.DBFolders;

/** Kind 1: the folders list that holds the view goes to the top folder. */
public final class NavigationClickListener implements View.OnClickListener {
    public final byte kind;

    public NavigationClickListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            ((FoldersListBase) view.getContext()).navigateTo(DBFolders.SEPARATOR);
        }
    }
}
