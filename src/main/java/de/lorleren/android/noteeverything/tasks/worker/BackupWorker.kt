/*
 * Runs a BackupWork job as a WorkManager coroutine worker, reusing that job's notification as the
 * foreground notification and posting a final update when the job returns.
 */
package de.lorleren.android.noteeverything.tasks.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters

import de.lorleren.android.noteeverything.tasks.work.BackupWork

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackupWorker(appContext: Context, val workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    val work =
        BackupWork(appContext, inputData.getBoolean("automatic_backup", false))

    override suspend fun getForegroundInfo(): ForegroundInfo {
        return ForegroundInfo(work.workId, work.getNotification())
    }

    override suspend fun doWork(): Result {
        // Runs on the IO dispatcher and reports success whenever doTheWork returns without
        // throwing.
        return withContext(Dispatchers.IO) {
            work.doTheWork()
            work.updateNotification()
            Result.success()
        }
    }
}
