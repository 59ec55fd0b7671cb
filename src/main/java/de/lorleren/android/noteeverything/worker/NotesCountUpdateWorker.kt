/*
 * Counts notes through the provider's count URI and hands the number to analytics. enqueue runs it
 * once, with no uniqueness, so each call adds another run.
 */
package de.lorleren.android.noteeverything.worker

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import de.lorleren.android.noteeverything.provider.DBNotes
import de.lorleren.android.noteeverything.util.AnalyticsHelper

/**
 * A work to update the notes count.
 */
class NotesCountUpdateWorker(
    context: Context,
    workParams: WorkerParameters
) : Worker(context, workParams) {
    override fun doWork(): Result {
        var count = 0
        // Rows whose folder equals the given marker character are left out of the count.
        val cursor =
            applicationContext.contentResolver.query(
                DBNotes.CONTENT_URI_COUNT, null, "folder!=?",
                arrayOf("\u25bc"), null
            )
        // A null cursor, or one with no row, leaves the count at 0, which is still reported.
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0)
            }
            cursor.close()
        }
        AnalyticsHelper.getInstance().setNotesCount(count)
        return Result.success()
    }

    companion object {
        fun enqueue(context: Context) {
            val request = OneTimeWorkRequest.Builder(NotesCountUpdateWorker::class.java)
            WorkManager
                .getInstance(context)
                .enqueue(request.build())
        }
    }
}
