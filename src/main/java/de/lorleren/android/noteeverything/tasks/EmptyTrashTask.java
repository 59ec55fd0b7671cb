/*
 * Deletes every note in the recycle bin folder on a task thread, reporting progress after each
 * deletion. It queries that folder's notes, uses the row count as the maximum, and deletes each
 * row by its _id. It ends with progress -1 so the service clears the notification. If the query
 * returns no cursor, nothing is deleted and only the final -1 is set.
 */
package de.lorleren.android.noteeverything.tasks;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.Notes;
import de.lorleren.android.noteeverything.service.LongLastingTasksService;

public class EmptyTrashTask extends BaseTask {


    public EmptyTrashTask(LongLastingTasksService ctx, Intent intent) {
        super(ctx, intent);
    }

    @Override
    public void doTheWork() {
        setProgressStatusText(getContext().getText(R.string.task_empty_recyclebin).toString());

        // recycle bin folder
        Uri uri = Notes.getNotesInFolder("\u25bc");
        Cursor c = getContext().getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            setMaxProgress(c.getCount());
            setCurrentProgress(0);
            updateNotification();

            while (c.moveToNext()) {
                Uri deleteUri = ContentUris.withAppendedId(Notes.CONTENT_URI, c.getLong(c.getColumnIndex("_id")));
                getContext().getContentResolver().delete(deleteUri, null, null);
                setCurrentProgress(c.getPosition());
                updateNotification();
            }
            c.close();
        }

        setCurrentProgress(-1);
    }


}
