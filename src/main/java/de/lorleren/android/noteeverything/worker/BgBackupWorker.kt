/*
 * Copies the notes database into a hidden backup file in the background, but only when at least
 * one note exists. The target is the folder the user picked for automatic backups if access to it
 * is still granted, and otherwise the app's own data directory. The worker's status notification
 * is turned off; the only notification is a warning, shown when the picked folder's grant is
 * missing, which links to the backup settings. Every failure is logged and the worker still
 * returns success, so a retry depends on checkForBgBackup finding no fresh success timestamp.
 */
package de.lorleren.android.noteeverything.worker

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.documentfile.provider.DocumentFile
import androidx.preference.PreferenceManager
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.preferences.BackupSettingsFragment
import de.lorleren.android.noteeverything.preferences.PreferencesActivity
import de.lorleren.android.noteeverything.provider.DBBackup
import de.lorleren.android.noteeverything.provider.DBNotes
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.FileUtil
import de.lorleren.android.noteeverything.util.StorageAccessHelper
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class BgBackupWorker(context: Context, workParams: WorkerParameters) : BaseWorker(context, workParams) {

    override val showNotification = false
    override val cancelNotificationAfterWork = true

    companion object {
        private const val WORK_NAME = "bgBackup"
        private const val BG_BACKUP_FILE = ".bgbackup"

        fun enqueue(context: Context) {
            val workRequest = OneTimeWorkRequestBuilder<BgBackupWorker>()
            // KEEP leaves a queued or running backup in place, so repeated calls do not stack up
            // backups.
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, workRequest.build())
        }

        fun checkForBgBackup(context: Context) {
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            val lastBackupTime = sharedPrefs.getLong("last_bgbackup_success", 0)
            // The worker is enqueued when the last success is over three minutes old: a success 2
            // minutes ago is skipped, while one 4 minutes ago enqueues. With no stored time, the
            // default of 0 always passes.
            if (System.currentTimeMillis() - lastBackupTime > TimeUnit.MINUTES.toMillis(3)) {
                enqueue(context)
            }
        }
    }

    override suspend fun doTheWork(): Result {

        // check if we have any notes at all
        try {
            // The first column of the first row is read as the note count; a null cursor or an
            // empty result counts as zero.
            val notesCount = applicationContext.contentResolver.query(DBNotes.CONTENT_URI_COUNT, null, null, null, null).let { cursor ->
                if (cursor == null) {
                    return@let 0L
                }
                val count = if (cursor.moveToNext()) {
                    cursor.getLong(0)
                } else {
                    0L
                }
                cursor.close()
                count
            }

            if (notesCount <= 0) {
                return Result.success()
            }

            val backupUri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("automatic_backup_document_uri", "") ?: "")

            var workingDir: DocumentFile? = null
            if (backupUri != Uri.EMPTY) {
                if (!StorageAccessHelper.hasGrant(applicationContext, backupUri)) {
                    firePermissionMissingNotification()
                    // The exception is thrown so the catch below logs it, and no backup is written
                    // to the app directory instead.
                    throw Exception(getString(R.string.file_permission_missing))
                } else {
                    workingDir = DocumentFile.fromTreeUri(applicationContext, backupUri)
                }
            }

            if (workingDir == null) {
                // The app directory is also used when fromTreeUri yields null for the stored
                // folder.
                workingDir = DocumentFile.fromFile(FileUtil.getAppDataDir(applicationContext, -1))
            }

            var backupFile = workingDir!!.findFile(BG_BACKUP_FILE)
            if (backupFile == null) {
                // The file is created only if it is absent, so each run writes into the same file.
                backupFile = workingDir.createFile("", BG_BACKUP_FILE)
            }
            if (backupFile != null) {
                val outputStream = ParcelFileDescriptor.AutoCloseOutputStream(contentResolver.openFileDescriptor(backupFile.uri, "w"))
                outputStream.use { FileUtil.copy(contentResolver.openInputStream(DBBackup.CONTENT_URI_NOTESDB), it, true, true) }

                // The time is recorded only after the copy returns, so a failed copy keeps the old
                // time and lets checkForBgBackup enqueue again.
                PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putLong("last_bgbackup_success", System.currentTimeMillis()).apply()

            } else {
                throw Exception("Could not create backup file")
            }

        } catch (e: Exception) {
            CrashlyticsHelper.getInstance().logNonFatal(e)
        }

        return Result.success()
    }

    private fun firePermissionMissingNotification() {
        val notification = NotificationCompat.Builder(
            applicationContext as Context,
            "de.lorleren.android.noteeverything.service_status"
        )
        notification.setSmallIcon(R.drawable.ic_notification_app_icon)
        notification.setContentTitle(getString(R.string.file_permission_missing))
        notification.setContentText(getString(R.string.file_permission_missing_message))
        notification.priority = NotificationCompat.PRIORITY_DEFAULT

        val intent = PreferencesActivity.createDeeplinkIntent(applicationContext, BackupSettingsFragment::class.java)

        notification.setContentIntent(PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE))

        val notificationManager = NotificationManagerCompat.from(applicationContext)

        // Without the notification permission, the warning is dropped silently; the exception the
        // caller throws afterwards is still logged.
        if (ActivityCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Seeding with the current time makes the ID differ between calls in practice, so each
        // warning posts as a separate notification instead of replacing an earlier one.
        notificationManager.notify(Random(System.currentTimeMillis()).nextInt(), notification.build())
    }
}
