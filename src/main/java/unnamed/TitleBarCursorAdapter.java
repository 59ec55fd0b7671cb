/*
 * Binds each cursor row of title-bar items to a row layout. A row shows an active checkbox, an
 * icon and a title, with up and down buttons for reordering. Icon and title are looked up by
 * resource name in the app package. Rows flagged pro are shown disabled with placeholder text
 * unless proUnlocked is set, and every button hands the row's id and sort order to click listeners
 * that reference this adapter.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.preferences.TitleBarConfigPreference;

public final class TitleBarCursorAdapter extends ResourceCursorAdapter {

    public final Resources resources;
    public final String packageName;
    public final TitleBarConfigPreference preference;
    public boolean proUnlocked = false;

    /**
     * The second parameter is used as the Context for the layout, resources and package name.
     * proUnlocked is read once here, but bindView reads the field, so later changes affect only
     * rows bound afterwards.
     */
    public TitleBarCursorAdapter(TitleBarConfigPreference preference, TitleBarConfigPreference context, Cursor c) {
        super(context, R.layout.titlebarconfiglist_row, c);

        this.preference = preference;

        resources = context.getResources();
        packageName = context.getPackageName();

        proUnlocked = preference.helper.isPro();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {

        TextView itemText = (TextView) view.findViewById(R.id.itemText);
        CheckBox itemChechkBox = (CheckBox) view.findViewById(R.id.itemActiveCheckbox);
        ImageView itemIconView = (ImageView) view.findViewById(R.id.itemImage);
        ImageButton itemUpButton = (ImageButton) view.findViewById(R.id.itemUpButton);
        ImageButton itemDownButton = (ImageButton) view.findViewById(R.id.itemDownButton);

        // Column 0 is taken as the row id; every other column is found by name.
        final long id = cursor.getLong(0);
        final boolean isActive = cursor.getInt(cursor.getColumnIndex("active")) == 1;
        final int sortOrder = cursor.getInt(cursor.getColumnIndex("sort_order"));
        final boolean isProFlag = cursor.getInt(cursor.getColumnIndex("pro")) == 1;
        cursor.getInt(cursor.getColumnIndex("webstation"));

        itemChechkBox.setChecked(isActive);

        String iconName = cursor.getString(cursor.getColumnIndex("icon"));
        int iconId = resources.getIdentifier(iconName, "drawable", packageName);
        itemIconView.setImageResource(iconId);

        // Both branches set enabled state and typeface because recycled row views may still carry
        // the italic, disabled look from an earlier row.
        if (proUnlocked || !isProFlag) {
            String titleName = cursor.getString(cursor.getColumnIndex("resid"));
            int stringId = resources.getIdentifier(titleName, "string", packageName);
            itemText.setText(stringId);
            itemText.setEnabled(true);
            itemText.setTypeface(itemText.getTypeface(), Typeface.NORMAL);
        } else {
            itemText.setText(R.string.pro_version_only);
            itemText.setEnabled(false);
            itemText.setTypeface(itemText.getTypeface(), Typeface.ITALIC);
        }

        // Only a positive sort order enables moving up, so the item with order 0 cannot move up.
        if (sortOrder > 0) {
            itemUpButton.setEnabled(true);
        } else {
            itemUpButton.setEnabled(false);
        }

        // Down is disabled for a negative sort order or the last cursor row. Example: with 5 rows,
        // position 4 is at least 4, so it is disabled.
        if (sortOrder < 0 || cursor.getPosition() >= cursor.getCount() - 1) {
            itemDownButton.setEnabled(false);
        } else {
            itemDownButton.setEnabled(true);
        }

        if (proUnlocked || !isProFlag) {
            itemChechkBox.setEnabled(true);
            itemChechkBox.setOnClickListener(new ActiveToggleListener(this, id, isActive));
        } else {
            itemChechkBox.setEnabled(false);
            // Clearing the listener keeps a recycled view from reusing the toggle of an earlier
            // row.
            itemChechkBox.setOnClickListener(null);
        }

        // The byte argument is 0 for the up button and 1 for the down button.
        itemUpButton.setOnClickListener(new MoveItemListener(this, sortOrder, id, (byte) 0));
        itemDownButton.setOnClickListener(new MoveItemListener(this, sortOrder, id, (byte) 1));
    }
}
