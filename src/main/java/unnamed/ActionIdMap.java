package unnamed;

import android.util.SparseIntArray;
import de.lorleren.android.noteeverything.R;

/**
 * Menu item ids whose title bar configuration row is stored under another string: the row's
 * resid is the resource name of the mapped id.
 */
public final class ActionIdMap {
    public static final SparseIntArray IDS = new SparseIntArray();

    static {
        // "Export all notes" (export_to_sd) is stored as menu_export.
        IDS.put(R.string.export_to_sd, R.string.menu_export);
    }

    private ActionIdMap() {
    }
}
