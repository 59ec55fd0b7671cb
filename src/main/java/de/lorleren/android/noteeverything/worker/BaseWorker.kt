/*
 * Base for the app's background jobs: it runs a subclass's doTheWork on the IO dispatcher and
 * mirrors its progress in one status notification. Writing title, text, currentProgress or
 * maxProgress re-posts that notification at once, so subclasses report progress just by assigning
 * these fields. The notification ID comes from the work request's ID and is shared by updates,
 * cancellation and the foreground info, so all three act on the same notification. After the work
 * ends, fails or is cancelled, workFinished either removes that notification or turns it into a
 * dismissible final message.
 */
package de.lorleren.android.noteeverything.worker

import android.app.Notification
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseWorker(appContext: Context, val workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    /**
     * Does the subclass's actual job; it runs inside doWork on Dispatchers.IO, and its Result is
     * passed back unchanged.
     */
    abstract suspend fun doTheWork(): Result
    abstract val cancelNotificationAfterWork: Boolean
    open val showNotification = true

    private val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    var title = ""
        set(value) {
            field = value
            updateNotification()
        }
    var text = ""
        set(value) {
            field = value
            updateNotification()
        }
    var currentProgress = 0
        set(value) {
            field = value
            updateNotification()
        }
    /**
     * The value -1 makes getNotification show an indeterminate bar; any other value is used as the
     * bar's maximum.
     */
    var maxProgress = -1
        set(value) {
            field = value
            updateNotification()
        }
    val builder =
        NotificationCompat.Builder(
            applicationContext,
            "de.lorleren.android.noteeverything.service_status"
        ).apply {
            setContentTitle(title)
            setContentText(text)
            setSmallIcon(R.drawable.ic_notification_app_icon)
            setPriority(NotificationCompat.PRIORITY_LOW)
            setOngoing(true)
            setAutoCancel(false)
        }

    val contentResolver: ContentResolver = applicationContext.contentResolver

    fun getString(@StringRes id: Int): String {
        return applicationContext.getString(id)
    }

    private fun getNotification(): Notification {
        builder.setContentTitle(title)
        builder.setContentText(text)
        // The bar is indeterminate only for -1; with a maximum of 0 and progress of 0, as
        // workFinished sets them, the bar is removed.
        builder.setProgress(maxProgress, currentProgress, maxProgress == -1)
        return builder.build()
    }

    fun updateNotification() {
        if (!showNotification) {
            return
        }
        notificationManager.notify(this.id.hashCode(), getNotification())
    }

    fun workFinished() {
        if (cancelNotificationAfterWork) {
            notificationManager.cancel(id.hashCode())
        } else {
            builder.setOngoing(false)
            builder.setAutoCancel(true)
            // Each of these two assignments re-posts through its setter, so the finished state is
            // posted three times in all.
            currentProgress = 0
            maxProgress = 0
            updateNotification()
        }
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            updateNotification()
            val result = doTheWork()
            workFinished()
            return@withContext result
        } catch (e: CancellationException) {
            if (isStopped) {
                workFinished()
                throw e
            }
            CrashlyticsHelper.getInstance().logMessage("Worker execution cancelled in Worker: $this")
            CrashlyticsHelper.getInstance().logNonFatal(e)
            workFinished()
            return@withContext Result.success()
        } catch (e: Exception) {
            CrashlyticsHelper.getInstance().logMessage("Worker execution crashed in Worker: $this")
            CrashlyticsHelper.getInstance().logNonFatal(e)
            workFinished()
            return@withContext Result.success()
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        return ForegroundInfo(id.hashCode(), getNotification())
    }
}
