package unnamed;

import android.net.Uri;

import de.lorleren.android.noteeverything.provider.DBSettings;

/** The settings table of NoteEverythingProvider: rows of skey and svalue. */
public final class SettingsContract {

    private SettingsContract() {
    }

    /** content://de.lorleren.android.noteeverything/settings, or /settings/key for one value. */
    public static final Uri CONTENT_URI = DBSettings.CONTENT_URI;
}
