package unnamed;

import android.net.Uri;

import de.lorleren.android.noteeverything.provider.TitleBarConfig;

/** The title bar entries of one screen: append the screen's simple class name. */
public final class MenuOrderContract {

    private MenuOrderContract() {
    }

    /** content://de.lorleren.android.noteeverything/titlebarconfig/view */
    public static final Uri CONTENT_URI = TitleBarConfig.CONTENT_URI_VIEW;
}
