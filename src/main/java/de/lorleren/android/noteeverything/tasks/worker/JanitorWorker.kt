/*
 * Runs once a day through WorkManager to delete stale database dump files from the cache
 * directory. enqueue registers it as unique periodic work. doWork asks for a retry while
 * NoteEverythingProvider reports a dump in progress, so cleanup waits until the flag clears.
 */
package de.lorleren.android.noteeverything.tasks.worker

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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JanitorWorker(appContext: Context, workerParams: WorkerParameters) :
    BaseWorker(appContext, workerParams) {
    override val workId = 1803952803

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            // The retry follows the linear 7-minute backoff set in enqueue.
            if (NoteEverythingProvider.isDumpingDb) {
                CrashlyticsHelper.getInstance().logMessage("Db dump in progress, skipping cleanup")
                return@withContext Result.retry()
            }

            // Only cache files whose names start with dbdump are checked, and a lastModified of 0,
            // which File returns when the time can't be read, keeps the file. Example: 15 * 60 *
            // 1000 is 900000 ms, so a dump written 16 minutes ago is deleted and one written 10
            // minutes ago stays.
            CrashlyticsHelper.getInstance().logMessage("Cleaning up db dumps")
            // Delete db dumps in the cache dir that are older than 15 minutes
            applicationContext.cacheDir.listFiles { _, s: String -> s.startsWith("dbdump") }
                ?.forEach { file: File -> if (file.lastModified() > 0 && file.lastModified() < System.currentTimeMillis() - 15 * 60 * 1000) file.delete() }
            Result.success()
        }
    }

    companion object {
        const val WORK_TAG = "JanitorWorker"

        fun enqueue(context: Context) {
            val workRequestBuilder = PeriodicWorkRequest.Builder(
                JanitorWorker::class.java,
                1,
                TimeUnit.DAYS
            )
            workRequestBuilder.addTag(WORK_TAG)
            // The first run comes 7 minutes after enqueueing, then about once a day.
            workRequestBuilder.setInitialDelay(7, TimeUnit.MINUTES)

            workRequestBuilder.setBackoffCriteria(BackoffPolicy.LINEAR, 7, TimeUnit.MINUTES)

            // UPDATE keeps an already enqueued work item under this name and applies this
            // request's settings to it rather than adding a second one.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    WORK_TAG,
                    ExistingPeriodicWorkPolicy.UPDATE,
                    workRequestBuilder.build()
                )
        }
    }
}
