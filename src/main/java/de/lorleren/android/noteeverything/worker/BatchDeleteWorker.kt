/*
 * Deletes a list of notes in the background with one content-provider delete per note ID, while a
 * progress notification counts up by one per note and is removed when the work is done.
 */
package de.lorleren.android.noteeverything.worker

import android.content.ContentUris
import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.provider.Notes

class BatchDeleteWorker(appContext: Context, workerParams: WorkerParameters) : BaseWorker(appContext, workerParams) {

    override val cancelNotificationAfterWork = true

    companion object {
        fun enqueue(context: Context, noteIds: LongArray) {
            val workRequest = OneTimeWorkRequestBuilder<BatchDeleteWorker>()
            workRequest.setInputData(workDataOf("noteIds" to noteIds))
            WorkManager.getInstance(context).enqueue(workRequest.build())
        }
    }

    init {
        // Assigning the title already posts the notification when the worker is created.
        title = appContext.getString(R.string.task_batch_delete)
    }

    override suspend fun doTheWork(): Result {

        // Without the note ID array there is nothing to do; an empty array simply passes through
        // the loop without deleting anything.
        val noteIds = inputData.getLongArray("noteIds") ?: return Result.success()

        maxProgress = noteIds.size
        currentProgress = 0
        val contentResolver = applicationContext.contentResolver

        for (noteId in noteIds) {
            contentResolver.delete(ContentUris.withAppendedId(Notes.CONTENT_URI, noteId), null, null)
            currentProgress += 1
        }

        return Result.success()
    }
}
