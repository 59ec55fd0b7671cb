/*
 * The checkbox of a title-bar configuration row: a click writes the row's active flag through the
 * provider and requeries the list.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.view.View;

import de.lorleren.android.noteeverything.provider.TitleBarConfig;

/** A title-bar row's checkbox: switches the entry on or off. */
public final class ActiveToggleListener implements View.OnClickListener {
    public final TitleBarCursorAdapter adapter;
    public final long id;
    public final boolean isActive;

    public ActiveToggleListener(TitleBarCursorAdapter adapter, long id, boolean isActive) {
        this.adapter = adapter;
        this.id = id;
        this.isActive = isActive;
    }

    @Override
    public final void onClick(View view) {
        ContentValues values = new ContentValues();
        // isActive is the state when the row was bound, so the inverse is stored: true writes 0.
        values.put("active", isActive ? 0 : 1);
        adapter.preference.getContentResolver().update(ContentUris.withAppendedId(TitleBarConfig.CONTENT_URI, id), values, null, null);
        // The requery rebinds the rows, so each one gets a listener that holds its new state.
        adapter.getCursor().requery();
    }
}
