/*
 * Moves note attachments stored as absolute file paths into the app's external files directory and
 * rewrites each note's data_uri to a Uri for the new file. Work runs on the IO dispatcher:
 * runMigration checks the input flags and source folder, resets some preferences, tries to dump
 * the database to before_migration.db, then passes every matching note row to migrateRow. With
 * copyStorageFiles set, bytes are copied from documents under the chosen source folder, falling
 * back to a search by file name over that tree; otherwise only the rows are rewritten. Per-row
 * failures are gathered into one log, counts go to analytics, and a preference flag marks the
 * migration as done.
 */
package de.lorleren.android.noteeverything.migration

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ParcelFileDescriptor
import androidx.core.net.toUri
import androidx.work.Data
import androidx.work.WorkerParameters
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.worker.BaseWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.system.exitProcess
import unnamed.Analytics
import unnamed.AppLogger
import unnamed.DatabaseContract
import unnamed.DebugLog
import unnamed.LegacyFolders
import unnamed.NotesProviderContract
import unnamed.ProgressEvent
import de.lorleren.android.noteeverything.util.FileUtil
import unnamed.asSyncAdapter
import unnamed.cc1
import unnamed.getSharedPreferences
import unnamed.n71
import unnamed.qy0
import unnamed.zc4

class MigrationWorker(context: Context, parameters: WorkerParameters) :
    BaseWorker(context, parameters) {

    /**
     * Title and notification are set at construction, so they exist before performWork starts.
     */
    init {
        title = getStringRes(R.string.migration_worker_title)
        updateNotification()
    }

    override val isSilent get() = true

    /**
     * runMigration does blocking database, file and descriptor work, so it is moved off the
     * caller's dispatcher; the result is Unit.
     */
    override suspend fun performWork(): Any? = withContext(Dispatchers.IO) {
        runMigration(inputData)
    }

    /**
     * Inside with(contentResolver), query and openInputStream are called on the resolver. The
     * method returns early, before touching preferences or rows, when the source folder cannot be
     * used.
     */
    fun runMigration(input: Data?): Unit = with(contentResolver) {
        val errorLog = StringBuilder()
        var errorOccurred = false

        // A missing input or missing key both count as true, so copying is the default.
        val copyStorageFiles = input?.getBoolean("copyStorageFiles", true) ?: true
        val appContext = applicationContext
        var sourceFile: zc4? = null

        var migrationSourceFolder: Uri? = null
        if (copyStorageFiles) {
            // A folder equal to Uri.EMPTY is treated like no folder, which leads to the error
            // return below.
            migrationSourceFolder =
                input?.getString("migrationSourceFolder")?.toUri()?.takeIf { it != Uri.EMPTY }

            sourceFile =
                if (migrationSourceFolder != null)
                    qy0.e(
                        appContext,
                        migrationSourceFolder
                    ) else null

            // A null source or a false a() or h() posts an error ProgressEvent with both
            // notification flags and stops the worker. No preference or row has been changed at
            // this point.
            if (sourceFile == null || !sourceFile.a() || !sourceFile.h()) {
                n71.b().f(
                    ProgressEvent(
                        0, 0, getStringRes(R.string.migration_worker_error_reading_backup),
                        showNotification = true,
                        dispatchNotification = true
                    )
                )
                return
            }
        } else {
            migrationSourceFolder = null
        }

        val localPreferences = appContext.getSharedPreferences(appContext)
        val localPreferencesEditor = localPreferences.edit()
        // The default "2" means an unset titlebar_position is also written as "0".
        if (localPreferences.getString("titlebar_position", "2") == "2")
            localPreferencesEditor.putString("titlebar_position", "0")
        localPreferencesEditor.putString("automatic_backup_document_uri", null)
        localPreferencesEditor.putBoolean("custom_textbox_color", false)
        // apply writes in the background; the same editor is committed again at the end with the
        // migrated flag.
        localPreferencesEditor.apply()

        var count = 0
        var errors = 0

        postProgress(0, 0, getStringRes(R.string.migration_worker_title))

        // The database dump is best effort. If openInputStream throws, including the
        // NullPointerException from !! on a null stream, the already opened output stream is
        // closed before rethrowing. Any failure here is swallowed and the migration continues.
        try {
            DebugLog.log("Create database backup before migration...")
            val backupFolder = FileUtil.getAppDataDir(appContext, -1, true)
            val backupDb = File(backupFolder, "before_migration.db")
            val backupDbStream = FileOutputStream(backupDb)
            DebugLog.log("Dumping database...")
            val inStream = try {
                this.openInputStream(DatabaseContract.CONTENT_URI_DUMP_DB)!!
            } catch (e: Exception) {
                backupDbStream.close()
                throw e
            }
            DebugLog.log("Copying database...")
            FileUtil.copy(inStream, backupDbStream, true, true)
        } catch (e: Exception) {
            // The migration goes on without a backup
        }

        // Only rows whose data_uri starts with "/" are selected, meaning absolute file paths; the
        // projection order fixes column 0 as _id and column 1 as data_uri for migrateRow.
        val cursor = query(
            NotesProviderContract.CONTENT_URI_NOTES,
            arrayOf("_id", "data_uri"),
            "data_uri LIKE ?",
            arrayOf("/%"),
            null
        )

        val externalSdCard = appContext.getExternalFilesDir(null)

        // The source tree listing goes at the top of errorLog so that a later error report shows
        // what the folder held. sourceFile is non-null here because of the early return above.
        if (copyStorageFiles) {
            try {
                val dirList = buildTreeListing(sourceFile!!, null)
                errorLog.append(
                    "Selected source uri: ${migrationSourceFolder}\n" +
                            "DirList:\n" +
                            dirList + "\n"
                )
                errorLog.append('\n')
            } catch (e: Exception) {
                AppLogger.instance.recordException(e)
            }
        } else {
            errorLog.append("Migration after legacy restore" + "\n")
        }

        // count is incremented before each row is migrated, so it includes failed rows; errors
        // counts only those rows.
        if (cursor != null) {
            val total = cursor.count
            if (cursor.moveToFirst()) {
                do {
                    count++
                    postProgress(count, total, getStringRes(R.string.migration_worker_text))
                    text = getStringRes(R.string.migration_worker_text)
                    updateNotification()

                    // migrateRow returns the exception instead of throwing, so one bad row does
                    // not stop the loop.
                    val migrationError = migrateRow(
                        cursor,
                        this,
                        appContext,
                        externalSdCard,
                        copyStorageFiles,
                        sourceFile,
                        migrationSourceFolder
                    )
                    if (migrationError != null) {
                        errorOccurred = true
                        errors++
                        errorLog.append(migrationError.message).append('\n')
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
        }

        // commit writes synchronously. The flag is set even when some rows failed, so the
        // migration is not repeated for them.
        localPreferencesEditor.putBoolean("migrated_to_storage_framework", true).commit()

        if (errorOccurred) {
            // For example, 10 rows with 2 failures log "8 successfully copied" and "2 errors
            // occurred", followed by the collected messages.
            AppLogger.instance.log("${count - errors} successfully copied")
            AppLogger.instance.log("$errors errors occurred")
            AppLogger.instance.log(errorLog.toString())

            AppLogger.instance.recordException(Exception("Migration errors occurred"))
        }

        val bundle = Bundle()
        bundle.putInt("count", count)
        bundle.putInt("errors", errors)
        Analytics.instance.tracker.logEvent(bundle, "migration")

        // count is passed as both progress and total so the final event shows completion, even
        // when no rows matched (0 of 0).
        postProgress(count, count, "Migration done", dispatchNotification = true)

        // With exitOnFinish, the whole process ends 3000 ms later via the main looper, which gives
        // the final notification time to be dispatched.
        if (input?.getBoolean("exitOnFinish", false) == true)
            Handler(appContext.mainLooper).postDelayed({ exitProcess(0) }, 3000)
    }

    /**
     * Returns null on success or the exception that ended this row. Rows are rewritten one at a
     * time, so earlier rows stay migrated when a later one fails.
     */
    private fun migrateRow(
        cursor: Cursor, contentResolver: ContentResolver,
        appContext: Context, externalSdCard: File?,
        copyStorageFiles: Boolean, sourceFile: zc4?,
        migrationSourceFolder: Uri?
    ): Throwable? {
        try {
            val noteId = cursor.getInt(0)
            val dataUri = cursor.getString(1)!!
            val dataUriFile = File(dataUri)
            val noteDir = "/noteeverything/"
            // Everything after the first "/noteeverything/" is kept as the relative path. For
            // example, "/storage/emulated/0/noteeverything/photos/a.jpg" becomes "photos/a.jpg"
            // under externalSdCard. A path without that segment throws and is counted as an error.
            val noteDirIndex = dataUri.indexOf(noteDir)
            if (noteDirIndex == -1)
                throw Exception("Path uri does not contain $noteDir: $dataUri")
            val dataUriPart = dataUri.substring(noteDirIndex + noteDir.length)
            val newSdCardFile = File(externalSdCard, dataUriPart)

            // Parent folders must exist before the target file can be opened for writing.
            if (!newSdCardFile.parentFile.exists()) newSdCardFile.parentFile.mkdirs()

            // cc1.c is given the fixed authority string and the target file. The returned Uri is
            // both opened for writing and stored in the row.
            val newSdCardUri =
                cc1.c(
                    appContext,
                    "de.lorleren.android.noteeverything.files",
                    newSdCardFile
                )

            // Without copyStorageFiles no bytes are moved; the row is only pointed at the new
            // location.
            if (copyStorageFiles) {
                val sourceFolder = migrationSourceFolder!!
                // Content uris are used as they are, legacy paths are looked up in the media folders in turn
                val frameworkDoc =
                    if (dataUri.startsWith("content://")) Uri.parse(dataUri)
                    else LegacyFolders.findDocumentUri(dataUri, "paintings", sourceFolder)
                        ?: LegacyFolders.findDocumentUri(dataUri, "voices", sourceFolder)
                        ?: LegacyFolders.findDocumentUri(dataUri, "photos", sourceFolder)
                        ?: LegacyFolders.findDocumentUri(dataUri, "videos", sourceFolder)

                var oldFileDescriptor: ParcelFileDescriptor? = null
                try {
                    // A null frameworkDoc makes !! throw, which lands in the fallback just like a
                    // failed open. If opening the found file also throws, that exception leaves
                    // the catch block and is returned as the row error.
                    oldFileDescriptor = contentResolver.openFileDescriptor(frameworkDoc!!, "r")
                } catch (e: Exception) {
                    // Files are matched by name alone, so with duplicate names in different
                    // folders the first one reached in the tree walk is used.
                    val missingFile = findFileByName(sourceFile!!, dataUriFile.name)
                    if (missingFile != null) {
                        AppLogger.instance.log("Found missing file: ${missingFile.g()}")
                        oldFileDescriptor = contentResolver.openFileDescriptor(missingFile.g(), "r")
                    }
                }
                if (oldFileDescriptor == null)
                    throw Exception("Could not find file for $dataUri")

                // use closes both descriptors even when copying throws.
                oldFileDescriptor.use { oldFd ->
                    contentResolver.openFileDescriptor(newSdCardUri, "w")!!.use { newFd ->
                        val input = FileInputStream(oldFd.fileDescriptor)
                        val output = FileOutputStream(
                            newFd
                                .fileDescriptor
                        )
                        FileUtil.copy(input, output, true, true)
                    }
                }
            }

            val contentValues = ContentValues().apply {
                put("data_uri", newSdCardUri.toString())
            }
            // The note's own Uri is marked with asSyncAdapter before the update. The update runs
            // whether or not bytes were copied.
            contentResolver.update(
                Uri.withAppendedPath(
                    NotesProviderContract.CONTENT_URI_NOTES,
                    noteId.toString()
                ).asSyncAdapter(), contentValues, null, null
            )
        } catch (e: Exception) {
            return e
        }
        return null
    }

    /**
     * Both notification flags default to false, so ordinary progress updates do not raise a
     * notification.
     */
    private fun postProgress(
        count: Int, total: Int, text: String, showNotification: Boolean = false,
        dispatchNotification: Boolean = false
    ) {
        n71.b().f(
            ProgressEvent(
                count, total, text, showNotification = showNotification,
                dispatchNotification = dispatchNotification
            )
        )
    }

    companion object {
        /**
         * Walks the tree depth-first. Entries where h() is true are descended into with the prefix
         * extended by "\" and their f() name; every other entry adds one line. For example, a
         * top-level "photos" entry containing "a.jpg" yields "\photos\a.jpg". A null prefix starts
         * as an empty string.
         */
        fun buildTreeListing(sourceFile: qy0, prefix: String?): String {
            val listing = StringBuilder()
            sourceFile.k().forEach { currentFile ->
                if (currentFile.h()) {
                    listing.append(
                        buildTreeListing(
                            currentFile,
                            StringBuilder(prefix ?: "").append("\\").append(
                                currentFile.f() ?: ""
                            ).toString()
                        )
                    )
                } else {
                    listing.append(
                        StringBuilder(prefix ?: "").append("\\").append(
                            currentFile.f()
                        ).toString()
                    ).append("\n")
                }
            }
            return listing.toString()
        }

        /**
         * Depth-first search that returns the first entry where h() is false and f() equals name,
         * checking nested entries before later siblings; returns null when nothing matches.
         */
        fun findFileByName(sourceFile: qy0, name: String?): qy0? {
            sourceFile.k().forEach { currentFile ->
                if (currentFile.h()) {
                    findFileByName(currentFile, name)?.let { return it }
                } else {
                    if (currentFile.f() == name)
                        return currentFile
                }
            }
            return null
        }
    }

}
