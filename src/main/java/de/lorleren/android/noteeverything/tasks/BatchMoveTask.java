/*
 * Moves a list of notes into one folder on a task thread by updating each note's folder column
 * through the content resolver. The ids come from the IDS_TO_MOVE long-array extra and the target
 * folder from the "folder" string extra. Progress advances per note and ends at -1, so the service
 * removes the notification.
 */
package de.lorleren.android.noteeverything.tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.Notes;
import de.lorleren.android.noteeverything.service.LongLastingTasksService;

public class BatchMoveTask extends BaseTask {

    public static final String IDS_TO_MOVE = "ids_to_move";

    public BatchMoveTask(LongLastingTasksService ctx, Intent intent) {
        super(ctx, intent);
    }

    @Override
    public void doTheWork() {
        setProgressStatusText(getContext().getText(R.string.task_batch_move).toString());

        long[] del = getIntent().getLongArrayExtra(IDS_TO_MOVE);
        setMaxProgress(del.length);
        int count = 0;

        // One values object serves every update, since all notes get the same folder.
        ContentValues cv = new ContentValues();
        cv.put("folder", getIntent().getStringExtra("folder"));

        ContentResolver cr = getContext().getContentResolver();
        for (long id : del) {
            Uri uri = ContentUris.withAppendedId(Notes.CONTENT_URI, id);
            cr.update(uri, cv, null, null);
            count++;
            setCurrentProgress(count);
            updateNotification();
        }

        setCurrentProgress(-1);
    }


}
