/*
 * Moves a list of notes into one folder in the background by updating each note's folder column
 * through the notes content provider, counting progress per note in a notification that is removed
 * when the work is done.
 */
package de.lorleren.android.noteeverything.worker

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.provider.Notes

class BatchMoveWorker(appContext: Context, workerParams: WorkerParameters) : BaseWorker(appContext, workerParams) {

    override val cancelNotificationAfterWork = true

    companion object {
        fun enqueue(context: Context, noteIds: LongArray, targetFolder: String) {
            val workRequest = OneTimeWorkRequestBuilder<BatchMoveWorker>()
            // The note IDs and the folder travel as work input data under the keys that doTheWork
            // reads back.
            workRequest.setInputData(workDataOf("noteIds" to noteIds, "targetFolder" to targetFolder))
            WorkManager.getInstance(context).enqueue(workRequest.build())
        }
    }

    init {
        title = appContext.getString(R.string.task_batch_move)
    }

    override suspend fun doTheWork(): Result {

        val noteIds = inputData.getLongArray("noteIds") ?: return Result.success()
        // Both input values are needed; if either is missing, the worker succeeds without changing
        // anything.
        val targetFolder = inputData.getString("targetFolder") ?: return Result.success()

        maxProgress = noteIds.size
        currentProgress = 0
        val contentResolver = applicationContext.contentResolver

        // The same values object is reused for every note, so all notes get the identical folder
        // string.
        val cv = ContentValues().apply {
            put("folder", targetFolder)
        }

        for (noteId in noteIds) {
            contentResolver.update(ContentUris.withAppendedId(Notes.CONTENT_URI, noteId), cv, null, null)
            currentProgress += 1
        }

        return Result.success()
    }
}
