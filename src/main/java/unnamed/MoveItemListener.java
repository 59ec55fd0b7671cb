/*
 * Moves a title bar entry one place by swapping sort orders in two updates: the row of the same
 * view at the target position takes this row's order, then this row, found by id, takes the
 * target, and the adapter's cursor is requeried to show the new order.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;

import de.lorleren.android.noteeverything.provider.TitleBarConfig;

/** A title-bar row's up (kind 0) or down (kind 1) button: swaps its sort order with the neighbour's. */
public final class MoveItemListener implements View.OnClickListener {
    public final TitleBarCursorAdapter adapter;
    public final int sortOrder;
    public final long id;
    public final byte kind;

    public MoveItemListener(TitleBarCursorAdapter adapter, int sortOrder, long id, byte kind) {
        this.adapter = adapter;
        this.sortOrder = sortOrder;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Up lowers the order by one: an entry at 3 goes to 2, and the entry at 2 goes to 3.
        int target = kind == 0 ? sortOrder - 1 : sortOrder + 1;
        ContentResolver resolver = adapter.preference.getContentResolver();
        Uri viewUri = Uri.withAppendedPath(TitleBarConfig.CONTENT_URI_VIEW, adapter.preference.viewName);
        ContentValues values = new ContentValues();
        values.put("sort_order", sortOrder);
        // If no row holds the target order, this update changes nothing, yet this row still moves
        // to the target.
        resolver.update(viewUri, values, "view=? AND sort_order=?", new String[] {adapter.preference.viewName, String.valueOf(target)});
        values.put("sort_order", target);
        resolver.update(ContentUris.withAppendedId(TitleBarConfig.CONTENT_URI, id), values, null, null);
        adapter.getCursor().requery();
    }
}
