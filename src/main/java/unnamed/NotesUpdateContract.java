package unnamed;

import android.net.Uri;

import de.lorleren.android.noteeverything.provider.DBNotes;

/** The URI on which an update of several notes at once is announced: the notes URI. */
public final class NotesUpdateContract {

    private NotesUpdateContract() {
    }

    public static final Uri CONTENT_URI = DBNotes.CONTENT_URI;
}
