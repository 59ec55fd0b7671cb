package de.lorleren.android.noteeverything.worker

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.documentfile.provider.DocumentFile
import androidx.preference.PreferenceManager
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.preferences.BackupSettingsFragment
import de.lorleren.android.noteeverything.preferences.PreferencesActivity
import de.lorleren.android.noteeverything.provider.DBBackup
import de.lorleren.android.noteeverything.provider.DBNotes
import de.lorleren.android.noteeverything.remoteconfig.getBackupOnlyFilesInUse
import de.lorleren.android.noteeverything.util.AnalyticsHelper
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.FileUtil
import de.lorleren.android.noteeverything.util.StorageAccessHelper
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random
import unnamed.PreferencesHelper
import unnamed.RemoteConfigHolder

/**
 *
 * Do the backup work in the background
 */
class BackupWorker(context: Context, workParams: WorkerParameters) : BaseWorker(context, workParams) {

    companion object {
        /**
         * Name for the automatic backup job, needed to reference it later
         */
        private const val WORK_NAME = "autoBackup"
        private const val WORK_NAME_IMMEDIATE = "immediateAutoBackup"

        const val DEFAULT_KEEP_BACKUPS = 7 // number of backups to keep

        const val MODE_DAILY = 0
        const val MODE_WEEKLY = 1

        const val PARAM_AUTOMATIC_BACKUP = "automaticBackup"

        const val PARAM_BACKUP_FILENAME = "backupFileName"
        const val PARAM_LOCAL_BACKUP_FILE_URI = "backupFileUri"

        /**
         * Start a new backup job.
         *
         */
        fun enqueueManualBackup(context: Context) {
            val backupWorkRequest = OneTimeWorkRequest
                    .Builder(BackupWorker::class.java)
                    .setInputData(Data.Builder().putBoolean(PARAM_AUTOMATIC_BACKUP, false).build())
                    .build()
            WorkManager.getInstance(context).enqueue(backupWorkRequest)
        }

        private fun enqueueImmediateAutoBackup(context: Context) {
            val autoBackupWorkRequest = OneTimeWorkRequest
                    .Builder(BackupWorker::class.java)
                    .setInitialDelay(10, TimeUnit.SECONDS)
                    .setInputData(Data.Builder().putBoolean(PARAM_AUTOMATIC_BACKUP, true).build())
                    .build()
            // KEEP drops this request while an earlier immediate backup is still pending or
            // running, so repeated checks do not stack backups. The 10 s delay lets the caller
            // finish first.
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME_IMMEDIATE, ExistingWorkPolicy.KEEP, autoBackupWorkRequest)

        }

        /**
         * Make sure the backup worker is scheduled and triggers an immediate backup if necessary
         *
         */
        fun ensureAutoBackupWorking(context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // The pro check only happens here. updateAutoBackupWorker reads only the preference.
            val autoBackupEnabled = PreferencesHelper(context).isPro() && prefs.getBoolean("automatic_backup", true)
            if (!autoBackupEnabled) return

            //check last successful backup (plus tolerance?), trigger new if necessary
            val lastBackup = prefs.getLong("last_autobackup_success", 0)
            val interval = getLooseBackupInterval(prefs)
            // With no recorded success, lastBackup is 0, so a catch-up backup is considered at the
            // first check.
            if (System.currentTimeMillis() - lastBackup > interval) { //retry new
                val dbNotes = context.contentResolver.query(DBNotes.CONTENT_URI_COUNT, null, null, null, null)
                // A null cursor or an empty result both count as zero notes.
                val itemCount = dbNotes?.let { c ->
                    val itemCount = if (c.moveToNext()) {
                        c.getLong(0)
                    } else 0L
                    c.close()
                    itemCount
                } ?: 0L
                // No immediate backup is queued for an empty database, but the periodic job is
                // still ensured below.
                if (itemCount > 0) { //don't autobackup on empty db
                    enqueueImmediateAutoBackup(context)
                }

                updateAutoBackupWorker(context)
            }

        }


        fun getLooseBackupInterval(prefs: SharedPreferences): Long {
            val offset = TimeUnit.HOURS.toMillis(2) //have a two hour 'late tolerance' for running backup
            val interval = prefs.getString("auto_backup_schedule_mode", "$MODE_DAILY") == MODE_DAILY.toString()

            // Example: daily gives 24 h + 2 h = 26 h, and weekly gives 168 h + 2 h = 170 h. A
            // backup only counts as overdue after that.
            return TimeUnit.DAYS.toMillis(if (interval) 1 else 7) + offset
        }

        fun getBackupLocationName(context: Context, prefs: SharedPreferences): String {
            val backupUri = Uri.parse(prefs.getString("automatic_backup_document_uri", ""))
            if (backupUri == null || backupUri == Uri.EMPTY) {
                return context.getString(R.string.no_backup_dir_selected)
            } else {
                val hasPermission = StorageAccessHelper.hasGrant(context, backupUri)
                if (!hasPermission) {
                    return context.getString(R.string.file_permission_missing)
                }
                // try getting the name of the backup folder to show it to the user
                val workingDir = DocumentFile.fromTreeUri(context, backupUri)
                val name: String? = if (workingDir != null
                    && workingDir.canRead()
                    && !workingDir.name.isNullOrEmpty()) {
                    workingDir.name!!
                } else backupUri.lastPathSegment
                return name ?: backupUri.toString()
            }
        }

        fun isBackupLocationSet(prefs:SharedPreferences):Boolean {
            return !Uri.parse(prefs.getString("automatic_backup_document_uri", "")).equals(Uri.EMPTY)
        }

        fun hasBackupLocationGrant(context: Context, prefs:SharedPreferences):Boolean {
            val workingDirUri = Uri.parse(prefs.getString("automatic_backup_document_uri", ""))
            return StorageAccessHelper.hasGrant(context, workingDirUri)
        }


        /**
         * Activate or deactivate auto backup job and configure the schedule
         */
        fun updateAutoBackupWorker(context: Context, forceUpdate: Boolean = false) {
            val workManager = WorkManager.getInstance(context)
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val autoBackupEnabled = prefs.getBoolean("automatic_backup", true)
            val notificationsActive = workManager.isUniquePeriodicWorkScheduled(WORK_NAME)
            // forceUpdate reschedules with the current preferences even when a periodic job
            // already exists, for example after the time or mode changed.
            if ((autoBackupEnabled && !notificationsActive) || forceUpdate) {
                scheduleAutoBackup(workManager, prefs)
            } else if (!autoBackupEnabled && notificationsActive) {
                workManager.cancelUniqueWork(WORK_NAME)
            }
        }

        /**
         * Activate auto backup job.
         * The job is scheduled to run as often as configured in the preferences, starting at the configured time
         */
        private fun scheduleAutoBackup(wm: WorkManager, prefs: SharedPreferences) {
            val interval = (if (prefs.getString("auto_backup_schedule_mode", "$MODE_DAILY") == MODE_DAILY.toString()) 1L else 7L)
            val workRequest = PeriodicWorkRequest
                    .Builder(BackupWorker::class.java,
                            interval, TimeUnit.DAYS)
                    .addTag(WORK_NAME)
                    .setNextScheduleTimeOverride(getNextBackupTime(prefs))
                    .setInputData(Data.Builder().putBoolean(PARAM_AUTOMATIC_BACKUP, true).build())
                    .build()
            // UPDATE replaces the existing periodic work's interval and start time without
            // creating a second job under the same name.
            wm.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, workRequest)
        }

        private fun getNextBackupTime(prefs: SharedPreferences): Long {
            val now = System.currentTimeMillis()
            val mode =  prefs.getString("auto_backup_schedule_mode", "0")
            // Only the hour and minute of this timestamp are used, and the default is 21:00 local
            // time. Seconds and milliseconds are not reset below, so they carry over from the
            // current time.
            val time = prefs.getLong("automatic_backup_time", Date(0,0,0,21,0).time)
            val weekday = prefs.getString("auto_backup_weekday" , "1")
            val nextBackup = Calendar.getInstance()
            nextBackup.timeInMillis = time
            val hours = nextBackup.get(Calendar.HOUR_OF_DAY)
            val mins = nextBackup.get(Calendar.MINUTE)
            nextBackup.timeInMillis = now
            nextBackup.set(Calendar.HOUR_OF_DAY, hours)
            nextBackup.set(Calendar.MINUTE, mins)
            if (mode != "0") {
                //weekly backup
                while (nextBackup.timeInMillis <= now || nextBackup.get(Calendar.DAY_OF_WEEK).toString() != weekday) {
                    // find the selected date
                    nextBackup.add(Calendar.DATE, 1)
                }
            } else {
                // Daily mode: if today's slot has already passed, the next day is used. Example:
                // now 22:00 with the time set to 21:00 gives 21:00 tomorrow.
                if (nextBackup.timeInMillis <= now) {
                    //daily backup
                    nextBackup.add(Calendar.DATE, 1)
                }
            }
            return nextBackup.timeInMillis
        }

        /**
         * Remind user to create a backup at more or less regular intervals
         */
        fun showBackupReminder(context: Context) {
            if (!PreferencesHelper(context).isPro()) {
                val sp = PreferenceManager.getDefaultSharedPreferences(context)
                val time = sp.getLong("check_for_backup_time", 0)
                // -1 means the user chose "no" and the reminder is off for good. 0 means the first
                // call, which only sets the first check 28 days ahead.
                if (time == -1L) return
                if (time == 0L) {
                    //initial set
                    sp.edit().putLong("check_for_backup_time", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(28)).apply()
                    return
                }
                if (System.currentTimeMillis() < time) return // not yet time to check

                //check db
                val dbNotes = context.contentResolver.query(DBNotes.CONTENT_URI_COUNT, null, null, null, null)
                val itemcount = dbNotes?.let { c ->
                    val i = if (c.moveToFirst()) {
                        c.getLong(0)
                    } else 0L
                    c.close()
                    i
                } ?: 0L
                // The reminder only appears once more than 3 notes exist. Otherwise it is checked
                // again on the next call.
                if (itemcount > 3) {
                    val wait = TimeUnit.DAYS.toMillis(7) // ask again in a week
                    val nextCheck = System.currentTimeMillis() + wait
                    MaterialAlertDialogBuilder(context)
                            .setTitle(R.string.backup)
                            .setMessage(R.string.backup_hint)
                            .setPositiveButton(R.string.yes) { _, _ ->
                                sp.edit().putLong("check_for_backup_time", nextCheck).apply() // will ask again in a week
                                val browserIntent = Intent(Intent.ACTION_VIEW)
                                browserIntent.data = Uri.parse(context.getText(R.string.url_backup).toString())
                                // If no app can open the link, the exception is swallowed. The
                                // next check time has already been saved.
                                try {
                                    context.startActivity(browserIntent)
                                } catch (ignored: Exception) {
                                }
                            }
                            .setNeutralButton(R.string.no) { _, _ ->
                                sp.edit().putLong("check_for_backup_time", -1).apply() // disable backup reminder
                            }
                            .setNegativeButton(R.string.later) { _, _ -> sp.edit().putLong("check_for_backup_time", nextCheck).apply() } // will ask again in a week
                            .show()
                }
            }
        }
    }

    private var errored = false

    private val automaticBackup = inputData.getBoolean(PARAM_AUTOMATIC_BACKUP, false)

    init {
        title = getString(R.string.task_backup)
    }

    /**
     * The notification stays visible after manual backups and after any failure.
     */
    override val cancelNotificationAfterWork: Boolean
        get() = automaticBackup && !errored

    override suspend fun doTheWork(): Result {
        var result: Result
        var openZip: ZipOutputStream? = null
        try {
            currentProgress = 0
            maxProgress = 7

            /*
            warning: may not just write to given uri, because that can be a file picked by the user.
            here we need to write to a file in a dir we were granted access to

            question: how do we do this when:
            * our app is reinstalled
            * manual backups don't need to be stored permanently - or are they expected to be kept unless deleted?
             */
            val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val p = prefs.getString("automatic_backup_document_uri", "")
            val workingDirUri = Uri.parse(p ?: "")
            var workingDir: DocumentFile? = null
            var workingDirName: String? = null
            if (workingDirUri == Uri.EMPTY) {
                // no automatic backup dir selected so we use our dir
            } else {
                // check if we still have grant to use the dir
                val hasPermission = StorageAccessHelper.hasGrant(applicationContext, workingDirUri)
                if (!hasPermission) {
                    firePermissionMissingNotification()
                    // The exception is caught below, so the run ends as a failure, and for
                    // automatic backups the failure time and reason are stored.
                    throw Exception("Permission required")
                }
                workingDir = DocumentFile.fromTreeUri(applicationContext, workingDirUri)
            }
            // This also covers fromTreeUri returning null for a granted URI.
            if (workingDir == null) {
                //use our app folder
                try {
                    // The cause is replaced, so only this message reaches the title and the stored
                    // failure reason.
                    workingDir = DocumentFile.fromFile(FileUtil.getAppDataDir(applicationContext, -1))
                } catch (e: Exception) {
                    // couldn't get access to shared dir
                    throw RuntimeException("Shared storage not available")
                }
                workingDirName = getString(R.string.internal_app_folder)
            } else {
                // try getting the name of the backup folder to show it to the user
                if (workingDir.name != null) workingDirName = "\"" + workingDir.name + "\""
            }
            currentProgress = currentProgress + 1
            AnalyticsHelper.getInstance().logBackup(automaticBackup)
            val fileName = getBackupFilename(automaticBackup, false, null)
            // The name has no ".zip". The upload name at the GDrive step adds it separately
            // through addBackupFileExtension.
            val backupFile = workingDir.createFile("application/zip", fileName)
            if (backupFile == null) {
                val e = RuntimeException("Could not create backup file${workingDir.uri}")
                CrashlyticsHelper.getInstance().logNonFatal(e)
                throw e
            }
            val pfd = contentResolver.openFileDescriptor(backupFile.uri, "w")
            // Closing zos at the end of the zip steps also closes this stream and the file
            // descriptor.
            val fileOutputStream: OutputStream = ParcelFileDescriptor.AutoCloseOutputStream(pfd)
            val zos = ZipOutputStream(fileOutputStream)
            openZip = zos
            currentProgress = currentProgress + 1

            //save app version code
            val versionCode = PreferencesHelper(applicationContext).versionCode
            val versionFileName = "version$versionCode.code"
            zos.putNextEntry(ZipEntry(versionFileName))
            // write(Int) stores a single byte, the low 8 bits. The version itself is carried in
            // the entry name.
            zos.write(versionCode) //just dummy data
            zos.closeEntry()
            currentProgress = currentProgress + 1

            // add db to zip
            zos.putNextEntry(ZipEntry("notes.db"))
            // closeOutput = false keeps the zip stream open for the following entries.
            FileUtil.copy(contentResolver.openInputStream(DBBackup.CONTENT_URI_NOTESDB), zos, true, false)
            zos.closeEntry()
            currentProgress = currentProgress + 1

            // add prefs.xml to zip
            val preferencesFile = FileUtil.getPrefsFile(applicationContext)
            if (preferencesFile.exists()) {
                zos.putNextEntry(ZipEntry("prefs.xml"))
                FileUtil.copy(FileInputStream(preferencesFile), zos, true, false)
                zos.closeEntry()
            }
            currentProgress = currentProgress + 1

            //add helpscreens.xml (interface settings) to zip
            val helpscreensFile = FileUtil.getHelpScreensFile(applicationContext)
            if (helpscreensFile.exists()) {
                zos.putNextEntry(ZipEntry("helpscreens.xml"))
                FileUtil.copy(FileInputStream(helpscreensFile), zos, true, false)
                zos.closeEntry()
            }
            currentProgress = currentProgress + 1
            /*
            To save space when 'only zip files under the pictures root dir' is selected, those files that are alive are collected
            TODO: optimization: user a query that limits returned rows to 1, just to check if any note is still referencing that file.
            Would have to use String field comparison for this.
            Does _id field even exist?
             */
            val usedBinaryFileNames = mutableListOf<String>()
            // Only notes whose data_uri points into the app's own file provider are collected.
            var cursor = applicationContext.contentResolver.query(DBNotes.CONTENT_URI,
                    arrayOf("_id", "data_uri"),
                    "data_uri LIKE ?",
                    arrayOf("content://de.lorleren.android.noteeverything.files/%"), null)

            cursor?.let { c ->
                if (c.moveToFirst()) {
                    do {
                        val uri = Uri.parse(c.getString(1))
                        val dataFile = DocumentFile.fromSingleUri(applicationContext, uri)
                        dataFile?.name?.let { usedBinaryFileNames.add(it) }
                    } while (c.moveToNext())
                }
                c.close()
            }

            // add media files to zip. Skip some dirs
            val rootDir = FileUtil.getAppDataDir(applicationContext, -2).absolutePath
            zipDir(applicationContext, rootDir, rootDir, zos, usedBinaryFileNames)
            zos.close()
            currentProgress = currentProgress + 1
            if (automaticBackup) {
                // commit() writes synchronously, so the success time is persisted before rotation
                // can delete anything. The previous failure is cleared.
                prefs.edit()
                        .putLong("last_autobackup_success", System.currentTimeMillis())
                        .putLong("last_backup_failure", 0)
                        .putString("last_backup_failure_reason", "").commit()
                // Rotation only runs for automatic backups.
                rotateFiles(applicationContext, workingDir)
            }
            title = getString(R.string.task_backup_done)
            workingDirName?.let { text = applicationContext.getString(R.string.saved_to, it) }
            val addToGDrive = prefs.getBoolean("gdrive_backup", false)
            if (addToGDrive) GDriveUploadWorker.enqueue(applicationContext, backupFile.uri, addBackupFileExtension(fileName), automaticBackup)

            result = Result.success()
        } catch (e: Exception) {
            CrashlyticsHelper.getInstance().logNonFatal(e)
            errored = true
            title = getString(R.string.task_backup_error) + e.message
            // Failure details are recorded only for automatic backups. Manual failures show up in
            // the title alone.
            if (automaticBackup) PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                    .putLong("last_backup_failure", System.currentTimeMillis())
                    .putString("last_backup_failure_reason", e.message).apply()
            result = Result.failure()
        } finally {
            openZip?.let { runCatching { it.close() } }
            // Progress is reset to 1/1 whether the backup succeeded or failed.
            currentProgress = 1
            maxProgress = 1
        }
        return result
    }

    // file permission missing
    private fun firePermissionMissingNotification() {
        val channelId = "de.lorleren.android.noteeverything.service_status"
        val builder = NotificationCompat.Builder(applicationContext, channelId)
        builder.setSmallIcon(R.drawable.ic_notification_app_icon)
        builder.setContentTitle(getString(R.string.file_permission_missing))
        builder.setContentText(getString(R.string.file_permission_missing_message))
        builder.priority = NotificationCompat.PRIORITY_DEFAULT
        val mainActivityIntent = PreferencesActivity.createDeeplinkIntent(applicationContext, BackupSettingsFragment::class.java)
        val activity = PendingIntent.getActivity(applicationContext, 0, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(activity)
        // Without notification permission, nothing is shown, but the caller still fails the
        // backup.
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val notificationMgr = NotificationManagerCompat.from(applicationContext);
        // A random id keeps this notification from replacing an earlier one.
        notificationMgr.notify(Random.nextInt(Int.MAX_VALUE), builder.build());
    }

    /**
     * recursively add all files located in a directory to the archive
     *
     * @param dir2zip directory to add
     * @param zos     zipoutputstream
     */
    private fun zipDir(context: Context, dir2zip: String, originalDir: String, zos: ZipOutputStream, usedBinaryFilenames: List<String>) {
        val zipDir = File(dir2zip)
        zipDir.list()?.let { entries ->
            for (s in entries) {
                val entryFile = File(zipDir, s)
                if (entryFile.isDirectory) {
                    // The fallback backup directory (getAppDataDir with -1) is skipped so earlier
                    // backup zips are not packed into new ones.
                    if (entryFile == FileUtil.getAppDataDir(context, -1)) {
                        //shared storage backupdir is adjacent to app folder. skip it!
                        continue
                    }
                    zipDir(context, entryFile.path, originalDir, zos, usedBinaryFilenames)
                } else {
                    try {
                        if (entryFile.name == ".nomedia") continue
                        if (RemoteConfigHolder.getInstance().getBackupOnlyFilesInUse()) {
                            //only add used files
                            if (!usedBinaryFilenames.contains(entryFile.name)) continue
                        }
                        // Entry names are relative to the root passed on the first call. Example:
                        // root /a/root and file /a/root/pics/x.jpg give the entry "/pics/x.jpg",
                        // with a leading slash.
                        val fileName = entryFile.path.substring(originalDir.length) //store relative file path without sdroot
                        zos.putNextEntry(ZipEntry(fileName))
                        FileUtil.copy(FileInputStream(entryFile), zos, true, false)
                        zos.closeEntry()
                    } catch (e: Exception) {
                        // The path is logged, then the exception is rethrown. One unreadable file
                        // fails the whole backup.
                        CrashlyticsHelper.getInstance().logMessage("Tried to zip file: ${entryFile.path}")
                        throw e
                    }
                }
            }
        }
    }

    /**
     * Rotate backup files and delete old ones.
     * User can configure how many old files should be kept.
     */
    private fun rotateFiles(context: Context, dir: DocumentFile) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The setting is stored as a string. A null or non-numeric value falls back to
        // DEFAULT_KEEP_BACKUPS, and the next line raises anything below 1 to 1, so the newest
        // backup always survives.
        var keep = (prefs.getString("auto_backup_keepbackups", "$DEFAULT_KEEP_BACKUPS") ?: "$DEFAULT_KEEP_BACKUPS").toIntOrNull() ?: DEFAULT_KEEP_BACKUPS
        if (keep < 1) keep = 1
        val files = mutableListOf<DocumentFile>()
        dir.listFiles().forEach { file ->
            val name = file.name ?: ""
            if (name.startsWith("autobackup_") && name.endsWith(".zip")) {
                files.add(file)
            }
        }
        // Only files named autobackup_*.zip take part, so manual backups are never rotated away.
        // The new backup was already written before this runs, so it counts toward keep. Example:
        // 9 matching files with keep = 7 gives dropLast(7), which deletes the 2 oldest.
        if (files.size >= keep) {
            if (files.size > 1) {
                // Sorted oldest first by lastModified, so dropLast(keep) leaves the newest keep
                // files and returns the older ones for deletion.
                files.sortBy { file -> file.lastModified() }
            }
            // leave the latest 'keep' files, delete older ones
            val delete = files.dropLast(keep)
            delete.forEach { file -> file.delete() }
        }
    }

    /**
     * Create the filename for a new backup file
     *
     * @param automatic is the backup automatic
     * @return prefix + date, plus ".zip" extension if requested
     */
    private fun getBackupFilename(automatic: Boolean, includeExt: Boolean, fileDate: Date? = null): String {
        val filename: MutableList<String> = mutableListOf()

        // add right prefix to name
        var prefix = "manualbackup_"
        if (automatic) {
            prefix = "autobackup_"
        }
        // The timestamp has one-second resolution, and the prefix keeps automatic and manual
        // backups apart for rotation.
        filename.add(SimpleDateFormat("yyyyMMdd_HHmmss").format(fileDate ?: Date()))
        if (includeExt) {
            filename.add(".zip")
        }
        return prefix + filename.joinToString(separator = "")
    }

    private fun addBackupFileExtension(name: String): String = "$name.zip"
}
