/*
 * Deletes a list of notes one at a time through the content resolver on a task thread, updating
 * progress after each deletion. The ids come from the long-array extra under IDS_TO_DELETE and
 * their count sets the maximum. A final progress of -1 tells the service to clear the
 * notification.
 */
package de.lorleren.android.noteeverything.tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.Notes;
import de.lorleren.android.noteeverything.service.LongLastingTasksService;

public class BatchDeleteTask extends BaseTask {

    public static final String IDS_TO_DELETE = "ids_to_delete";

    public BatchDeleteTask(LongLastingTasksService ctx, Intent intent) {
        super(ctx, intent);
    }

    @Override
    public void doTheWork() {
        setProgressStatusText(getContext().getText(R.string.task_batch_delete).toString());

        long[] del = getIntent().getLongArrayExtra(IDS_TO_DELETE);
        setMaxProgress(del.length);
        int count = 0;

        ContentResolver cr = getContext().getContentResolver();
        for (long id : del) {
            // Each id is appended to the notes URI, so every delete call targets one note.
            Uri uri = ContentUris.withAppendedId(Notes.CONTENT_URI, id);
            cr.delete(uri, null, null);
            count++;
            setCurrentProgress(count);
            updateNotification();
        }

        setCurrentProgress(-1);
    }


}
