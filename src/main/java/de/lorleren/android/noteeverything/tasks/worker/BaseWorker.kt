/*
 * Gives WorkManager coroutine workers a progress notification built from the same fields and rules
 * as BaseWork. Subclasses supply workId and set currentProgress, maxProgress, progressStatusText
 * and isRunning. updateNotification posts or removes the notification, and getForegroundInfo hands
 * the same notification to WorkManager when the work runs in the foreground. A maxProgress of -1
 * means an indeterminate bar, and a currentProgress of -1 removes the notification.
 */
package de.lorleren.android.noteeverything.tasks.worker

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters

import de.lorleren.android.noteeverything.NoteEverything
import de.lorleren.android.noteeverything.R

abstract class BaseWorker(appContext: Context, val workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    var isRunning = false
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return ForegroundInfo(workId, getNotification())
    }

    private val notificationManager: NotificationManager =
        applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    var currentProgress = 0
    var maxProgress = -1
    var progressStatusText = ""

    /**
     * Each subclass fixes this value, and it serves as both the notification id and the foreground
     * id, so cancel and notify here act on the foreground notification.
     */
    abstract val workId: Int

    private fun getNotification(): Notification {
        val customView = RemoteViews(applicationContext.packageName, R.layout.notification)
        customView.setTextViewText(R.id.txtStatusText, progressStatusText)
        if (maxProgress == -1) customView.setProgressBar(R.id.pgrProgress, 0, 0, true)
        else customView.setProgressBar(R.id.pgrProgress, maxProgress, currentProgress, false)

        val builder =
            NotificationCompat.Builder(
                applicationContext,
                "de.lorleren.android.noteeverything.service_status"
            )
        builder.setSmallIcon(R.drawable.icon)
        builder.setContentTitle(progressStatusText)
        builder.setCustomContentView(customView)

        // When not running, or once progress equals maxProgress, any notification already posted
        // under workId is cancelled before this dismissible one is built.
        if (isRunning && currentProgress != maxProgress) {
            builder.setOngoing(true)
        } else {
            notificationManager.cancel(workId)
            builder.setOngoing(false)
            builder.setAutoCancel(true)
        }

        // Tapping the notification opens the NoteEverything activity, and FLAG_IMMUTABLE stops the
        // receiver from altering the intent.
        val intent = Intent(applicationContext, NoteEverything::class.java)
        builder.setContentIntent(
            PendingIntent.getActivity(
                applicationContext, 0, intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        )

        return builder.build()
    }

    fun updateNotification() {
        if (currentProgress == -1) {
            notificationManager.cancel(workId)
        } else {
            notificationManager.notify(workId, getNotification())
        }
    }
}
