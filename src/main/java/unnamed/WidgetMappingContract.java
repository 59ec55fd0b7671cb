package unnamed;

import android.net.Uri;

/**
 * Content URI of the widget mapping table.
 */
public abstract class WidgetMappingContract {

    /**
     * The authority is the app's package name, and the path is widgetmapping.
     */
    public static final Uri WIDGET_MAPPING_URI = Uri.parse("content://de.lorleren.android.noteeverything/widgetmapping");
}
