/*
 * Holds progress state for a long-running job and turns it into a status notification with a
 * custom layout. Subclasses implement doTheWork and keep currentProgress, maxProgress,
 * progressStatusText and isRunning up to date. updateNotification then posts or removes the
 * notification under workId. getNotification can also be called on its own, for example to supply
 * a foreground notification.
 */
package de.lorleren.android.noteeverything.tasks.work

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import de.lorleren.android.noteeverything.NoteEverything
import de.lorleren.android.noteeverything.R

import java.util.Random

abstract class BaseWork(val context: Context) {
    companion object {
        const val BACKUP_WORK_TAG = "backup"
    }

    val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    var currentProgress = 0
    /**
     * -1 marks an unknown total, which getNotification shows as an indeterminate progress bar.
     */
    var maxProgress = -1
    var progressStatusText = ""
    /**
     * Seeded from the clock, this gives a value from 0 up to Int.MAX_VALUE - 1, used as the
     * notification id.
     */
    val workId = Random(System.currentTimeMillis()).nextInt(Int.MAX_VALUE)
    var isRunning = false
    abstract fun doTheWork()

    fun getNotification(): Notification {
        val customView = RemoteViews(context.packageName, R.layout.notification)
        customView.setTextViewText(R.id.txtStatusText, progressStatusText)
        if (maxProgress == -1) customView.setProgressBar(R.id.pgrProgress, 0, 0, true)
        else customView.setProgressBar(R.id.pgrProgress, maxProgress, currentProgress, false)

        val builder =
            NotificationCompat.Builder(context, "de.lorleren.android.noteeverything.service_status")
        builder.setSmallIcon(R.drawable.icon)
        builder.setContentTitle(progressStatusText)
        builder.setCustomContentView(customView)

        // Example: with isRunning true and 3 of 10 done, the notification is ongoing. At 10 of 10,
        // or once isRunning is false, the posted notification is cancelled and the new one can be
        // swiped away.
        if (isRunning && currentProgress != maxProgress) {
            builder.setOngoing(true)
        } else {
            notificationManager.cancel(workId)
            builder.setOngoing(false)
            builder.setAutoCancel(true)
        }

        val intent = Intent(context, NoteEverything::class.java)
        builder.setContentIntent(
            PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        )

        return builder.build()
    }

    fun updateNotification() {
        // A currentProgress of -1 removes the notification instead of posting a new one.
        if (currentProgress == -1) {
            notificationManager.cancel(workId)
        } else {
            notificationManager.notify(workId, getNotification())
        }
    }
}
