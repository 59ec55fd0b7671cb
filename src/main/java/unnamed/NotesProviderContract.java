package unnamed;

import android.net.Uri;

import de.lorleren.android.noteeverything.provider.DBNotes;

/**
 * The notes URIs, projections and sort orders of NoteEverythingProvider as the screens use them.
 * Each name is one of DBNotes' values; several names stand for the same URI.
 */
public final class NotesProviderContract {

    private NotesProviderContract() {
    }

    /** content://de.lorleren.android.noteeverything/notes: all notes, or one with /id appended. */
    public static final Uri CONTENT_URI = DBNotes.CONTENT_URI;
    public static final Uri NOTES_URI = DBNotes.CONTENT_URI;
    public static final Uri NOTE_URI = DBNotes.CONTENT_URI;
    public static final Uri CONTENT_URI_NOTES = DBNotes.CONTENT_URI;
    /** The URI that changes of single notes are announced on. */
    public static final Uri NOTES_NOTIFY_URI = DBNotes.CONTENT_URI;

    /** content://de.lorleren.android.noteeverything/notes/folder: append the encoded folder. */
    public static final Uri FOLDER_URI = DBNotes.CONTENT_URI_FOLDER;
    public static final Uri FOLDERS_URI = DBNotes.CONTENT_URI_FOLDER;
    public static final Uri BASE_URI = DBNotes.CONTENT_URI_FOLDER;

    /** content://de.lorleren.android.noteeverything/notescount: one row, the count of notes. */
    public static final Uri COUNT_URI = DBNotes.CONTENT_URI_COUNT;
    public static final Uri NOTES_COUNT_URI = DBNotes.CONTENT_URI_COUNT;

    /** content://de.lorleren.android.noteeverything/widgetnote: append the widget id. */
    public static final Uri WIDGET_URI = DBNotes.CONTENT_URI_FROM_WIDGET;

    /** The columns of the notes list. */
    public static final String[] PROJECTION = DBNotes.LIST_PROJECTION;

    /** Enough to count the rows of a query. */
    public static final String[] COUNT_PROJECTION = new String[] {"_id"};

    /** ORDER BY clauses, picked by the "sortorder" setting. */
    public static final String[] SORT_ORDERS = DBNotes.SORT_ORDERS;

    /** The column each entry of SORT_ORDERS sorts by, at the same index. */
    public static final String[] SORT_ORDER_NAMES = DBNotes.SORT_ORDERS_FIELD;

    /** The MIME type of a note of the given type, null for a type without one. */
    public static String getMimeType(int type) {
        return DBNotes.getNoteMimeType(type);
    }
}
