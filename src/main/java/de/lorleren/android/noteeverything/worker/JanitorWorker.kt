/*
 * Periodically deletes database dump files left in the app cache directory. enqueue schedules it
 * once a day under a unique name, only when no such work is already enqueued or running, with a
 * seven-minute initial delay. Each run first checks the provider's dumping flag. While a dump is
 * being written, the run returns retry, so WorkManager tries again after the linear seven-minute
 * backoff instead of deleting a file in use.
 */
package de.lorleren.android.noteeverything.worker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import de.lorleren.android.noteeverything.provider.NoteEverythingProvider
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * A work to clean up stale content provider files.
 */
class JanitorWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : BaseWorker(appContext, workerParams) {
    override suspend fun doTheWork(): Result {
        if (NoteEverythingProvider.dumpingDatabase) {
            CrashlyticsHelper.getInstance().logMessage("Db dump in progress, skipping cleanup")
            // Returning retry rather than success means the cleanup is not put off until the next
            // daily run.
            return Result.retry()
        }
        CrashlyticsHelper.getInstance().logMessage("Cleaning up db dumps")
        for (file: File in applicationContext.cacheDir.listFiles { _, s: String ->
            s.startsWith(
                "dbdump"
            )
        } ?: emptyArray()) {
            // dumps older than 15 minutes are removed
            if (file.lastModified() > 0 && file.lastModified() < System.currentTimeMillis() - 900_000L) {
                // A zero lastModified (unknown time) keeps the file. For example, at now =
                // 1,000,000 ms only files last modified before 100,000 ms are removed.
                file.delete()
            }
        }
        return Result.success()
    }

    companion object {
        private const val WORK_NAME = "JanitorWorker"

        fun enqueue(context: Context) {
            if (!WorkManager.getInstance(context)
                .isUniquePeriodicWorkScheduled(WORK_NAME)
            ) {
                val request = PeriodicWorkRequest.Builder(
                    JanitorWorker::class.java,
                    1,
                    TimeUnit.DAYS
                )
                request.addTag(WORK_NAME)
                request.setInitialDelay(7, TimeUnit.MINUTES)
                request.setBackoffCriteria(BackoffPolicy.LINEAR, 7, TimeUnit.MINUTES)
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    WORK_NAME,
                    ExistingPeriodicWorkPolicy.UPDATE,
                    request.build()
                )
            }
        }
    }

    override val cancelNotificationAfterWork: Boolean
        get() = true
}
