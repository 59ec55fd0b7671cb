/*
 * Moves note rows whose data_uri is an absolute file path over to FileProvider content URIs under
 * the app's external files folder. It can also copy each file out of a document tree the user
 * picked. The companion start methods put a step code and flags into intent extras. onStartCommand
 * turns each start into a Message for a background HandlerThread, which runs
 * migrateToStorageFramework and then stops the service for that start id. The migration resets a
 * few preferences, tries a database backup, rewrites each matching row through updateRow and sets
 * migrated_to_storage_framework. Progress and the outcome go out as MigrationProgressEvent over
 * EventBus, and a failed row is counted and reported without stopping the loop.
 */
package de.lorleren.android.noteeverything.migration

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Service
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.os.Process
import android.preference.PreferenceManager

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.provider.DBBackup
import de.lorleren.android.noteeverything.provider.DBNotes
import de.lorleren.android.noteeverything.provider.ProviderHelper
import de.lorleren.android.noteeverything.util.AnalyticsHelper
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.FileUtil
import de.lorleren.android.noteeverything.util.L
import de.lorleren.android.noteeverything.util.StorageAccessHelper

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import kotlin.system.exitProcess

import org.greenrobot.eventbus.EventBus

class MigrationService : Service() {

    private inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Both step codes run the same migration; they differ only in the extras the companion
            // puts in. Any other what value, such as 0, just stops the service.
            if (msg.what == MIGRATE_TO_STORAGE_FRAMEWORK) {
                migrateToStorageFramework(msg.data)
            }
            if (msg.what == MIGRATE_AFTER_LEGACY_RESTORE) {
                migrateToStorageFramework(msg.data)
            }
            // stopSelf with a start id stops the service only if no newer start has come in since,
            // so a queued message still gets handled.
            stopSelf(msg.arg1)
        }
    }

    private var serviceLooper: Looper? = null
    private var serviceHandler: ServiceHandler? = null

    override fun onCreate() {
        super.onCreate()
        // Called here and again in onStartCommand, so the notification is up soon after
        // startForegroundService, as that call demands.
        startForeground()
        // A single looper thread handles messages one at a time in arrival order, so two starts
        // migrate one after the other, never at once.
        HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND).apply {
            start()

            serviceLooper = looper
            serviceHandler = ServiceHandler(looper)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground()
        serviceHandler?.obtainMessage()?.also { msg ->
            msg.arg1 = startId
            // A null intent or a missing extra gives 0, which matches neither step.
            msg.what = intent?.getIntExtra(MIGRATION_STEP, 0) ?: 0
            msg.data = intent?.extras
            serviceHandler?.sendMessage(msg)
        }

        // START_NOT_STICKY keeps the system from restarting the service with a null intent after
        // the process is killed.
        return START_NOT_STICKY
    }

    private fun startForeground() {
        try {
            val notification =
                NotificationCompat.Builder(
                    this,
                    "de.lorleren.android.noteeverything.service"
                )
                    .build()
            // On Android 14 and later the service is typed as a short service, which is why
            // onTimeout is overridden.
            ServiceCompat.startForeground(
                this,
                100,
                notification,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE
                else
                    0
            )
        } catch (ex: Exception) {
            // Every exception here is swallowed, and only
            // ForegroundServiceStartNotAllowedException on Android 12 and later is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ex is ForegroundServiceStartNotAllowedException) {
                    CrashlyticsHelper.getInstance().logNonFatal(ex)
                }
            }
        }
    }

    override fun onTimeout(startId: Int) {
        // The short-service time limit was reached, so the service stops itself in time.
        stopSelf()
    }

    override fun onDestroy() {
        // Quitting the looper ends the background thread, and messages still queued are dropped.
        serviceLooper?.quit()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun postStatusEvent(
        progress: Int,
        max: Int,
        message: String = "",
        error: Boolean = false,
        finished: Boolean = false
    ) {
        EventBus.getDefault().post(MigrationProgressEvent(progress, max, message, error, finished))
    }

    private fun migrateToStorageFramework(data: Bundle?) {
        val errorMessage = StringBuilder()
        val selectedUri: Uri?
        val copyStorageFiles = data?.getBoolean(COPY_STORAGE_FILES, true) ?: true
        val rootDocument: DocumentFile?

        if (copyStorageFiles) {
            selectedUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data?.getParcelable(MIGRATION_STORAGE_URI, Uri::class.java)
            } else {
                @Suppress("DEPRECATION") data?.getParcelable<Parcelable>(MIGRATION_STORAGE_URI) as? Uri
            }
            rootDocument = if (selectedUri != null)
                DocumentFile.fromTreeUri(this, selectedUri)
            else
                null

            // The method returns before any preference or database change, with an error event
            // that is also marked finished.
            if (rootDocument == null || !rootDocument.canRead() || !rootDocument.isDirectory) {
                postStatusEvent(
                    0,
                    0,
                    getString(R.string.migration_wrong_source_folder_error),
                    error = true,
                    finished = true
                )
                return
            }
        } else {
            selectedUri = null
            rootDocument = null
        }

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = preferences.edit()
        // An absent key also reads as "2", so it too becomes "0".
        val previousValue = preferences.getString("titlebar_position", "2")
        if (previousValue == "2")
            editor.putString("titlebar_position", "0")

        // Putting null removes the key.
        editor.putString("automatic_backup_document_uri", null)
        editor.putBoolean("custom_textbox_color", false)
        editor.apply()
        postStatusEvent(0, 0, getString(R.string.migration_storage_framework_started))

        try {
            L.i("Create database backup before migration...")
            // Any failure in this backup block is ignored and the migration goes on without a
            // backup.
            val backupFile = File(
                FileUtil.getAppDataDir(this, -1),
                "before_migration.db"
            )
            val output = FileOutputStream(backupFile)

            L.i("Dumping database...")
            val input = try {
                contentResolver.openInputStream(DBBackup.CONTENT_URI_NOTESDB)!!
            } catch (e: Exception) {
                // Closes the output that is already open when the input can't be opened, then
                // rethrows into the ignoring catch.
                output.close()
                throw e
            }

            L.i("Copying database...")
            FileUtil.copy(input, output, true, true)
        } catch (_: Exception) {
        }

        // Selects rows whose data_uri starts with "/", the same query checkFileMigrationRequired
        // uses.
        val cursor = contentResolver
            .query(
                DBNotes.CONTENT_URI,
                arrayOf("_id", "data_uri"),
                "data_uri LIKE ?",
                arrayOf("/%"),
                null
            )

        val folder = getExternalFilesDir(null)

        if (copyStorageFiles) {
            try {
                // The tree listing only feeds the error report, and a failure in it is logged
                // without stopping the migration.
                val dirList = createDirList(rootDocument!!, null)
                errorMessage.append("Selected source uri: $selectedUri\nDirList:\n$dirList\n").appendLine()
            } catch (ex: Exception) {
                CrashlyticsHelper.getInstance().logNonFatal(ex)
            }
        } else {
            errorMessage.append("Migration after legacy restore").appendLine()
        }

        var count = 0
        var errorCount = 0
        // count goes up before each row, so three rows post progress 1/3, 2/3 and 3/3.
        cursor?.also {
            val entries = it.count

            if (it.moveToFirst()) {
                do {
                    count++
                    postStatusEvent(
                        count,
                        entries,
                        getString(R.string.migration_storage_framework_migrate_files)
                    )
                    updateRow(it, folder, copyStorageFiles, selectedUri, rootDocument)?.also { ex ->
                        errorCount++
                        errorMessage.append(ex.message).appendLine()
                    }
                } while (it.moveToNext())
            }
            it.close()
        }

        // commit writes at once, so the flag is saved before the exitProcess that may follow.
        PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putBoolean("migrated_to_storage_framework", true)
            .commit()

        if (errorCount > 0) {
            // For example, 10 rows with 2 errors log "8 successfully copied".
            CrashlyticsHelper.getInstance().logMessage("${count - errorCount} successfully copied")
            CrashlyticsHelper.getInstance().logMessage("$errorCount errors occurred")
            CrashlyticsHelper.getInstance().logMessage(errorMessage.toString())
            CrashlyticsHelper.getInstance().logNonFatal(Exception("Migration errors occurred"))
        }
        AnalyticsHelper.getInstance().logMigration(count, errorCount)
        postStatusEvent(count, count, "Migration done", finished = true)

        // Of the companion starters, only startMigrationAfterLegacyRestore sets this to true. The
        // process ends right after the finished event is posted.
        if (data?.getBoolean(EXIT_ON_FINISH, false) == true) {
            exitProcess(0)
        }
    }

    /**
     * Returns the exception instead of throwing it, so the caller counts it and moves on to the
     * next row.
     */
    private fun updateRow(
        cursor: Cursor,
        folder: File?,
        copyStorageFiles: Boolean,
        selectedUri: Uri?,
        rootDocument: DocumentFile?
    ): Exception? {
        try {
            val id = cursor.getInt(0)
            val pathUriString = cursor.getString(1)
            val originalName = File(pathUriString)

            // For "/storage/emulated/0/noteeverything/images/a.jpg", fileName becomes
            // "images/a.jpg" and the target is folder/images/a.jpg. indexOf finds the first
            // occurrence.
            val start = pathUriString.indexOf("/noteeverything/")
            if (start == -1)
                throw Exception("Path uri does not contain /noteeverything/: $pathUriString")

            val fileName = pathUriString.substring(start + "/noteeverything/".length)

            val file = File(folder, fileName)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            // The URI is built even when nothing is copied, so the row is still pointed at the
            // target location.
            val uri = FileProvider.getUriForFile(
                this,
                "de.lorleren.android.noteeverything.files",
                file
            )

            if (copyStorageFiles) {
                // If the converted URI can't be opened, the whole picked tree is searched for a
                // file with the same name. A null result from either path ends in the thrown
                // exception.
                val uri2 =
                    StorageAccessHelper.convertPathUriToDocumentUri(pathUriString, selectedUri!!)
                val input = try {
                    contentResolver.openFileDescriptor(uri2, "r")
                } catch (_: Exception) {
                    //Try to load file by filename
                    tryFindFile(rootDocument!!, originalName.name)?.let { file ->
                        CrashlyticsHelper.getInstance().logMessage("Found missing file: ${file.uri}")
                        contentResolver.openFileDescriptor(file.uri, "r")
                    }
                } ?: throw Exception("Could not find file for $pathUriString")

                val inputStream = FileInputStream(input.fileDescriptor)

                // Opens the target for writing through the content resolver. If that fails, the
                // input descriptor is closed before rethrowing.
                val output = try {
                    contentResolver.openFileDescriptor(uri, "w")!!
                } catch (ex: Exception) {
                    input.close()
                    throw ex
                }
                val outputStream = FileOutputStream(output.fileDescriptor)
                FileUtil.copy(inputStream, outputStream, true, true)
                // The streams on bare descriptors don't own them, so the descriptors are closed too.
                input.close()
                output.close()
            }

            val values = ContentValues().apply {
                put("data_uri", uri.toString())
            }
            // Updates just this row by appending its id to the notes URI, with the parameter
            // ProviderHelper adds.
            val singleUri = ProviderHelper.addPreserveMaintenanceFieldsParameter(
                Uri.withAppendedPath(DBNotes.CONTENT_URI, id.toString())
            )
            contentResolver.update(singleUri, values, null, null)
        } catch (ex: Exception) {
            return ex
        }
        return null
    }

    /**
     * Depth-first in listFiles order: a subfolder is searched fully before its later siblings, and
     * the first file whose name matches wins. Returns null when nothing matches.
     */
    private fun tryFindFile(dir: DocumentFile, filename: String): DocumentFile? {
        return dir.listFiles().firstNotNullOfOrNull {
            if (it.isDirectory) {
                tryFindFile(it, filename)
            } else if (it.name == filename) {
                it
            } else {
                null
            }
        }
    }

    /**
     * Writes one line per file as a backslash-joined path, so a folder "img" holding "a.jpg" gives
     * "\img\a.jpg". A folder only shows up through its files, so empty folders leave no line.
     */
    private fun createDirList(dir: DocumentFile, path: String?): String {
        return buildString {
            dir.listFiles().forEach {
                if (it.isDirectory)
                    append(createDirList(it, (path ?: "") + "\\" + (it.name ?: "")))
                else
                    appendLine((path ?: "") + "\\" + it.name)
            }
        }
    }

    companion object {
        private const val MIGRATION_STEP = "migrationStep"
        private const val MIGRATION_STORAGE_URI = "migrationSourceFolder"
        private const val COPY_STORAGE_FILES = "copyStorageFiles"
        private const val EXIT_ON_FINISH = "exitOnFinish"
        private const val MIGRATE_TO_STORAGE_FRAMEWORK = 1
        private const val MIGRATE_AFTER_LEGACY_RESTORE = 2

        /**
         * From Android O on, startForegroundService requires the service to call startForeground
         * soon, which onCreate and onStartCommand do.
         */
        private fun startMigrationService(context: Context, step: Int, extras: Bundle? = null) {
            val intent = Intent(context, MigrationService::class.java)
            intent.putExtra(MIGRATION_STEP, step)
            if (extras != null) {
                intent.putExtras(extras)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * A null URI migrates the rows without copying any files.
         */
        fun startStorageFrameworkMigration(context: Context, copyStorageFilesUri: Uri?) {
            val data = Bundle()
            if (copyStorageFilesUri != null) {
                data.putParcelable(MIGRATION_STORAGE_URI, copyStorageFilesUri)
                data.putBoolean(COPY_STORAGE_FILES, true)
            } else {
                data.putBoolean(COPY_STORAGE_FILES, false)
            }
            startMigrationService(context, MIGRATE_TO_STORAGE_FRAMEWORK, data)
        }

        /**
         * Same as passing a null URI to startStorageFrameworkMigration, with exiting explicitly
         * turned off.
         */
        fun startMigrationWithoutRestart(context: Context) {
            val data = Bundle()
            data.putBoolean(COPY_STORAGE_FILES, false)
            data.putBoolean(EXIT_ON_FINISH, false)
            startMigrationService(context, MIGRATE_TO_STORAGE_FRAMEWORK, data)
        }

        /**
         * Copies no files and ends the process once the migration finishes.
         */
        fun startMigrationAfterLegacyRestore(context: Context) {
            val data = Bundle()
            data.putBoolean(COPY_STORAGE_FILES, false)
            data.putBoolean(EXIT_ON_FINISH, true)
            startMigrationService(context, MIGRATE_AFTER_LEGACY_RESTORE, data)
        }

        /**
         * True while any row still has a data_uri that starts with "/"; a null cursor gives false.
         */
        fun checkFileMigrationRequired(context: Context): Boolean {
            val cursor = context.contentResolver
                .query(
                    DBNotes.CONTENT_URI,
                    arrayOf("_id", "data_uri"),
                    "data_uri LIKE ?",
                    arrayOf("/%"),
                    null
                )
            var result = false
            cursor?.also {
                result = it.count > 0
                it.close()
            }
            return result
        }
    }

}
