/*
 * Background worker that deletes every note in the recycle-bin folder. enqueue schedules it as
 * unique one-time work. doTheWork then queries the ids of the notes in that folder and deletes
 * each one through the content resolver, using Notes.CONTENT_URI with the id appended and
 * advancing currentProgress after each delete.
 */
package de.lorleren.android.noteeverything.worker

import android.content.ContentUris
import android.content.Context
import android.provider.BaseColumns

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.provider.Notes

/**
 * Deletes all notes in the recycle bin folder.
 */
class EmptyTrashWorker(context: Context, workParams: WorkerParameters) : BaseWorker(context, workParams) {

    companion object {
        private const val WORK_NAME = "empty_trash"

        /**
         * KEEP drops this request while an earlier run with the same work name is still pending or
         * running, so repeated requests do not stack deletions.
         */
        fun enqueue(context: Context) {
            val worker = OneTimeWorkRequest.Builder(EmptyTrashWorker::class.java)
            val instance = WorkManager.getInstance(context)
            instance.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, worker.build())
        }
    }

    override val cancelNotificationAfterWork = true
    init {
        title = getString(R.string.task_empty_recyclebin)
    }

    override suspend fun doTheWork(): Result {
        val notesInRecyclebinUri = Notes.getNotesInFolder("▼")
        val projection = arrayOf(BaseColumns._ID)
        val cursor = applicationContext.contentResolver.query(notesInRecyclebinUri, projection, null, null, null)
        // A null cursor skips all deletion and still returns success.
        if (cursor != null) {
            maxProgress = cursor.count
            currentProgress = 0
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                applicationContext.contentResolver.delete(
                    ContentUris.withAppendedId(
                        Notes.CONTENT_URI,
                        id
                    ), null, null
                )
                currentProgress++
            }
            cursor.close()
        }
        return Result.success()
    }
}
