package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that takes part in nested scrolling (inside a coordinator layout). */
public class NestedListView extends ListView {
    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
