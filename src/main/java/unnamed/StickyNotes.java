package unnamed;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import de.lorleren.android.noteeverything.util.NotificationHelper;

/**
 * Takes a note off the status bar, as NoteSticker.unstickNote does: the note's sticked flag goes
 * to 0, its notification (id = note id) is cancelled, and the stickies' group summary goes once no
 * sticky is left.
 */
public final class StickyNotes {

    private StickyNotes() {
    }

    /**
     * @param noteUri content://de.lorleren.android.noteeverything/notes/id
     * @param onlyForDisplay true to leave the sticked flag in the database as it is
     */
    public static void unstick(Context context, Uri noteUri, boolean onlyForDisplay) {
        if (!onlyForDisplay) {
            ContentValues values = new ContentValues();
            values.put("sticked", 0);
            context.getContentResolver().update(noteUri, values, null, null);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(Integer.parseInt(noteUri.getPathSegments().get(1)));
        new NotificationHelper(context)
                .cancelSummaryNotificationIfNeeded(NotificationHelper.GROUP_SUMMARY_NOTIFICATION_ID_STICKIES);
    }

    /**
     * Marks a note as sticked (unless onlyForDisplay). Its status bar notification comes with
     * NoteSticker.stickNote, which is not in the build yet.
     */
    public static void stick(Context context, Uri noteUri, boolean onlyForDisplay) {
        if (!onlyForDisplay) {
            ContentValues values = new ContentValues();
            values.put("sticked", 1);
            context.getContentResolver().update(noteUri, values, null, null);
        }
    }
}
