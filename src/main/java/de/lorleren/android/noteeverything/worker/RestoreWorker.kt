/*
 * Restores a zipped backup, picked as a document, into the app's database, preferences,
 * help-screen file and data directory. enqueue stores the document in the work input under a
 * unique name. doTheWork reads it back, wipes the data directory, then streams each zip entry to a
 * destination chosen by its name. A version entry decides the ending: without a readable one the
 * legacy migration is started, otherwise the process exits three seconds later. Any failure sets
 * the user-visible text and the failure flag, which keeps the notification from being cancelled.
 */
package de.lorleren.android.noteeverything.worker

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.ParcelFileDescriptor
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dalvik.system.ZipPathValidator
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.migration.MigrationService
import de.lorleren.android.noteeverything.preferences.getDefaultSharedPreferencesMultiProcess
import de.lorleren.android.noteeverything.provider.DBBackup
import de.lorleren.android.noteeverything.util.AnalyticsHelper
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.FileUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.zip.ZipInputStream

/**
 * A work that does the heavy lifting of restoring a backup.
 */
class RestoreWorker(
    context: Context,
    workParams: WorkerParameters
) : BaseWorker(context, workParams) {
    /**
     * Set on both failure paths and read by cancelNotificationAfterWork.
     */
    private var failure: Boolean = false

    init {
        title = getString(R.string.task_restore)
    }

    override suspend fun doTheWork(): Result {
        var pfd: ParcelFileDescriptor? = null
        var zis: ZipInputStream? = null
        try {
            val docFile = getInputData().getDocumentFile(
                PARAM_DOCUMENT_FILE,
                applicationContext
            )
            // A missing or deleted document ends the work as a failure without touching existing
            // data.
            if (docFile != null && docFile.exists()) {

                pfd = contentResolver.openFileDescriptor(docFile.uri, "r")
                AnalyticsHelper.getInstance().logRestore()
                currentProgress = 0
                maxProgress = -1
                // Clears the same data directory that non-special entries are later written into,
                // so files not in the backup do not survive the restore.
                FileUtil.deleteEverythingInDir(
                    applicationContext, FileUtil.getAppDataDir(
                        applicationContext,
                        -2, false
                    ).absolutePath
                )
                // AutoCloseInputStream closes the descriptor when the stream is closed, so closing
                // zis on success also releases pfd.
                val fis = BufferedInputStream(
                    ParcelFileDescriptor.AutoCloseInputStream(pfd)
                )
                zis = ZipInputStream(fis)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Removes the platform's default zip path validation on Android 14 and later;
                    // the entry-name checks below decide where each entry may go.
                    ZipPathValidator.clearCallback()
                }
                // Stays 0 when the backup has no readable version entry, which marks it as a
                // legacy backup.
                var version = 0
                while (true) {
                    val zipEntry = zis.nextEntry ?: break
                    // An error in a single entry is logged, and the loop moves on to the next
                    // entry.
                    try {
                        val name = zipEntry.name
                        var out: OutputStream? = null
                        when (name) {
                            "notes.db" -> out = contentResolver.openOutputStream(DBBackup.CONTENT_URI_NOTESDB)

                            "prefs.xml" -> out = FileOutputStream(FileUtil.getPrefsFile(applicationContext))

                            "helpscreens.xml" -> out = FileOutputStream(FileUtil.getHelpScreensFile(applicationContext))

                            else -> {
                                if (name.startsWith("version") && name.endsWith(".code")) {
                                    try {
                                        // Drops the 7-character prefix and the 5-character suffix.
                                        // For example, "version42.code" gives "42.code", then
                                        // "42", so version becomes 42.
                                        version = name.substring(7).let {
                                            it.substring(0, it.length - 5)
                                        }.toInt()
                                    } catch (_: Exception) {
                                        // unparsable version, ignore
                                    }
                                } else {
                                    val file = File(zipEntry.name)
                                    val parent = file.parent
                                    // Top-level entries with any other name have no parent, so
                                    // they are logged and skipped.
                                    if (parent == null) {
                                        CrashlyticsHelper.getInstance()
                                            .logMessage("Backup filename: " + docFile.name)
                                        CrashlyticsHelper.getInstance().logNonFatal(
                                            Exception("Trying to restore file without parent: $name, $file")
                                        )
                                        continue
                                    }
                                    // the entry's directory is flattened into a single dir below the app data dir
                                    val dirName = parent.replace("/", "")
                                    // Only a flattened parent or a file name equal to ".." is
                                    // rejected here.
                                    if (dirName == ".." || file.name == "..") {
                                        CrashlyticsHelper.getInstance().logNonFatal(
                                            Exception("Skipping restore of file outside data dir: $name")
                                        )
                                        continue
                                    }
                                    val dir = File(FileUtil.getAppDataDir(applicationContext, -2), dirName)
                                    dir.mkdirs()
                                    out = FileOutputStream(File(dir, file.name))
                                }
                            }
                        }
                        // Entries without an output stream, such as the version entry, are skipped
                        // by ZipInputStream when nextEntry is called.
                        if (out != null) FileUtil.copy(zis, out, false, true)
                    } catch (e: Exception) {
                        CrashlyticsHelper.getInstance().logNonFatal(e)
                    }
                }
                zis.close()
                currentProgress = 1
                maxProgress = 1
                title = getString(R.string.task_restore_done)
                // commit() writes synchronously, so the flag is on disk before the process may be
                // exited below.
                applicationContext.getDefaultSharedPreferencesMultiProcess(applicationContext)
                    .edit()
                    .putBoolean("run_setup_after_boot", true)
                    .commit()
                // No version entry means a legacy backup, which needs migration instead of a
                // restart.
                if (version == 0) {
                    CrashlyticsHelper.getInstance().logMessage("Starting migration after legacy restore")
                    MigrationService.startMigrationAfterLegacyRestore(applicationContext)
                } else {
                    // Ends the process 3000 ms later on the main thread; the work itself returns
                    // success right away.
                    Handler(applicationContext.mainLooper).postDelayed({
                        System.exit(0) }, 3000)
                }
                return Result.success()
            } else {
                text = getString(R.string.task_restore_error) + getString(R.string.file_not_found)
                failure = true
                return Result.failure()
            }
        } catch (e: Exception) {
            // Errors while closing are swallowed, so the original exception is the one logged and
            // shown.
            runCatching { zis?.close(); pfd?.close() }
            CrashlyticsHelper.getInstance().logNonFatal(e)
            text = getString(R.string.task_restore_error) + e.message
            failure = true
            return Result.failure()
        }
    }

    override val cancelNotificationAfterWork: Boolean
        get() = !failure

    companion object {
        const val WORK_NAME: String = "restore"
        private const val PARAM_DOCUMENT_FILE = "documentFile"
        /**
         * Schedule a restore to be started immediately.
         *
         * @param docFile the backup file to restore
         */
        fun enqueue(context: Context, docFile: DocumentFile) {
            val request = OneTimeWorkRequest.Builder(RestoreWorker::class.java)
            val dataBuilder = Data.Builder()
            dataBuilder.putDocumentFile(PARAM_DOCUMENT_FILE, docFile)
            request.setInputData(dataBuilder.build())
            // KEEP means that a restore already queued or running under this name turns this
            // request into a no-op.
            WorkManager
                .getInstance(context)
                .enqueueUniqueWork(
                    WORK_NAME,
                    ExistingWorkPolicy.KEEP, request.build()
                )
        }

        @Throws(IOException::class)
        fun getRestoreFilesFromAppDataDir(context: Context): List<DocumentFile> {
            val restoreFiles: MutableList<DocumentFile> = ArrayList()
            // Lists backups found directly in this data directory and exposes each one through the
            // FileProvider authority; a null directory or unreadable listing gives an empty list.
            val dataDir = FileUtil.getAppDataDir(context, -1)
            if (dataDir != null) {
                for (file in dataDir.listFiles() ?: emptyArray()) {
                    if (isBackupFile(file.name)) {
                        val docFile = DocumentFile.fromSingleUri(
                            context, FileProvider.getUriForFile(
                                context,
                                "de.lorleren.android.noteeverything.files", file
                            )
                        )
                        if (docFile != null) {
                            restoreFiles.add(docFile)
                        }
                    }
                }
            }
            return restoreFiles
        }

        /**
         * A null dir gives an empty list; only entries that pass isBackupFile are kept.
         */
        fun getRestoreFiles(dir: DocumentFile?): List<DocumentFile> {
            val restoreFiles: MutableList<DocumentFile> = ArrayList()
            for (file in if (dir != null) dir.listFiles() else emptyArray()) {
                if (isBackupFile(file.name)) restoreFiles.add(file)
            }
            return restoreFiles
        }

        /**
         * True for names starting with autobackup_ or manualbackup_, or equal to one of two fixed
         * zip names; a null name is never a backup.
         */
        private fun isBackupFile(filename: String?): Boolean {
            return filename != null && filename.startsWith(
                "autobackup_"
            ) ||
                    filename != null && filename.startsWith("manualbackup_") ||
                    filename == "newbackup.zip" ||
                    filename == "gdrive_recovery.zip"
        }
    }
}
