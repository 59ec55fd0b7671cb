package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import de.lorleren.android.noteeverything.R;

/**
 * The rows of a checklist: the item's text and a checkbox for its state (0 open, 1 done, -1 not
 * needed on a durable checklist). Done items are struck out when strikeoutDone is set.
 */
public final class ChecklistAdapter extends ResourceCursorAdapter {
    public boolean dragEnabled;
    public String emptyText;
    public boolean strikeoutDone;
    public int rowHeight;
    public ColumnLabels itemListener;
    public float textSize;

    public ChecklistAdapter(Context context, int layout, Cursor cursor) {
        // The rows follow the provider: the cursor requeries when the items change.
        super(context, layout, cursor, true);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int checked = cursor.getInt(cursor.getColumnIndexOrThrow("checked"));
        TextView text = view.findViewById(R.id.checkedTextView);
        text.setText(cursor.getString(cursor.getColumnIndexOrThrow("item_text")));
        if (textSize > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        int flags = text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG;
        text.setPaintFlags(strikeoutDone && checked == 1 ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags);
        ((ImageView) view.findViewById(R.id.chkDone)).setImageResource(checked == 1 ? R.drawable.checkbox_medium_checked
                : checked == -1 ? R.drawable.checkbox_medium_both : R.drawable.checkbox_medium_unchecked);
        if (rowHeight > 0) {
            view.setMinimumHeight(rowHeight);
        }
    }
}
