/*
 * Uploads a local backup file to Google Drive as a WorkManager job, using a resumable upload
 * session whose state is kept in GDriveUploadSessionStore under uploadId so that a later job can
 * continue where this one stopped. doTheWork checks the preference, network, account and
 * permission, and measures the local file. It then reuses the stored session or creates the
 * folder, file and state, and hands over to uploadFile, which sends chunks and stores the
 * confirmed offset after each one. Pauses and retryable upload errors enqueue a follow-up request
 * with the same uploadId through scheduleRetry. A finished upload is checked against the remote
 * size, and automatic backups then record success and delete old backups.
 */
package de.lorleren.android.noteeverything.worker

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.api.client.http.HttpResponseException
import com.google.api.services.drive.model.File
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.gdrive.GDriveService
import de.lorleren.android.noteeverything.gdrive.GDriveUploadSession
import de.lorleren.android.noteeverything.gdrive.GDriveUploadSessionStore
import de.lorleren.android.noteeverything.gdrive.ResumableUploadSessionExpiredException
import de.lorleren.android.noteeverything.preferences.BackupRestoreFragment
import de.lorleren.android.noteeverything.preferences.PreferencesActivity
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.DeviceId
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.json.JSONException
import unnamed.AppLogger
import unnamed.PreferenceNames
import unnamed.PreferencesHelper

/**
 * Progress notification state (title, text, currentProgress, maxProgress) comes from BaseWorker
 * and is updated while chunks are sent.
 */
class GDriveUploadWorker(context: Context, workerParams: WorkerParameters) :
    BaseWorker(context, workerParams) {

    /**
     * Constant true, so showNotification is always true.
     */
    val runInForeground = true
    /**
     * Shared by every job of one upload chain; each entry is keyed by uploadId.
     */
    val uploadCache = GDriveUploadSessionStore(applicationContext)
    /**
     * A first job has no "gdrive_upload_id" input and falls back to its own request id;
     * scheduleRetry copies that value into follow-up requests so all of them use one cache entry.
     */
    val uploadId: String = workerParams.inputData.getString("gdrive_upload_id") ?: workerParams.id.toString()
    /**
     * Taken at construction, so time spent on the checks in doTheWork also counts towards the
     * eight-minute pause in uploadFile.
     */
    val startTimeMillis = System.currentTimeMillis()

    companion object {
        /** Uploads the local backup file as <device id>_<fileName> to the Drive backup folder. */
        fun enqueue(context: Context, fileUri: Uri, fileName: String, automaticBackup: Boolean) {
            // Zero delay and no upload id in the input, so each call starts a new upload chain.
            WorkManager.getInstance(context).enqueue(oneTimeRequest(Data.Builder()
                .putString(BackupWorker.PARAM_LOCAL_BACKUP_FILE_URI, fileUri.toString())
                .putString(BackupWorker.PARAM_BACKUP_FILENAME, fileName)
                .putBoolean(BackupWorker.PARAM_AUTOMATIC_BACKUP, automaticBackup).build(), 0L))
        }

        fun oneTimeRequest(data: Data, delaySeconds: Long) =
            OneTimeWorkRequest.Builder(GDriveUploadWorker::class.java)
                .setInputData(data).setInitialDelay(delaySeconds, TimeUnit.SECONDS).build()
    }

    /** How uploadFile ends: every byte stored, or paused for a follow-up job after eight minutes. */
    enum class UploadResult { COMPLETE, PAUSED }

    /**
     * Posts the progress notification before doTheWork runs.
     */
    init {
        title = getString(R.string.message_uploading_gdrive)
        updateNotification()
    }

    /**
     * False when the key is absent from the input.
     */
    val automaticBackup = inputData.getBoolean("automaticBackup", false)

    override val showNotification: Boolean
        get() = runInForeground
    override val cancelNotificationAfterWork = true

    /**
     * Paused and retryable upload errors end with success plus a newly enqueued request;
     * Result.retry() is used only for early network, permission and folder errors and for a
     * stopped worker.
     */
    override suspend fun doTheWork(): Result {
        val sharedPreferences = applicationContext.getSharedPreferences(PreferenceNames.getPreferencesName(applicationContext), Context.MODE_PRIVATE)
        // With Drive backup switched off the job ends successfully without doing anything.
        if (!sharedPreferences.getBoolean("gdrive_backup", false))
            return Result.success()
        val str = inputData.getString("backupFileName") ?: "unnamed_file.zip"
        // Used as the notification id, so a later status for the same file name replaces the
        // earlier one and the cancel at the end removes it.
        val hashCode = str.hashCode()
        // runAttemptCount only counts WorkManager retries of this request; requests from
        // scheduleRetry start again at zero.
        val mayRetry = this.runAttemptCount < 5
        val systemService =
            this.applicationContext.getSystemService(ConnectivityManager::class.java)
        val networkCapabilities =
            systemService?.getNetworkCapabilities(systemService.activeNetwork)

        // Without a validated network the job retries until runAttemptCount reaches 20, then
        // fails.
        if (networkCapabilities == null || !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            AppLogger.instance.debug("$networkCapabilities")
            AppLogger.instance.error(Exception("Network has no capability 'validated'"))

            recordFailure(getString(R.string.message_gdrive_backup_failed_network))
            val willRetry = this.runAttemptCount < 20
            showStatusNotification(hashCode, willRetry)
            return if (willRetry) Result.retry() else Result.failure()
        }
        val account = GDriveService.getGDriveService(applicationContext)
        if (!PreferencesHelper.hasAccount(PreferencesHelper(applicationContext).preferences as SharedPreferences)) {
            recordFailure(getString(R.string.message_gdrive_backup_failed_not_logged_in))
            showStatusNotification(hashCode, false)
            return Result.failure()
        } else if (account == null) {
            recordFailure(getString(R.string.message_gdrive_register_helper))
            showStatusNotification(hashCode, false)
            return Result.failure()
        }
        try {
            withContext(Dispatchers.IO) { account.checkPermission() }
        } catch (e: Exception) {
            // Rethrown so that stopping the coroutine is not recorded as a backup failure.
            if (e is CancellationException) throw e
            AppLogger.instance.error(e)
            if (e is IOException) {
                recordFailure(getString(R.string.message_gdrive_backup_failed_connection) + ": " + e.message)
                showStatusNotification(hashCode, mayRetry)
                return if (mayRetry) Result.retry() else Result.failure()
            }
            // Other errors are reported, but the upload still goes on
            recordFailure(getString(R.string.message_gdrive_register_helper) + ": " + e.message)
            showStatusNotification(hashCode, false)
        }
        val sb = "${DeviceId.humanDeviceId}_$str"
        val parse = Uri.parse(inputData.getString("backupFileUri") ?: "")
        val document = DocumentFile.fromSingleUri(applicationContext, parse)!!
        // Prefer the descriptor's size, fall back to the document's length
        val length = try {
            contentResolver.openFileDescriptor(document.uri, "r")?.use { descriptor ->
                if (descriptor.statSize > 0L) descriptor.statSize else null
            }
        } catch (e: Exception) {
            null
        } ?: document.length()
        // An empty URI or file has nothing to resume, so the cache entry is dropped and no retry
        // follows.
        if (parse == Uri.EMPTY || length <= 0) {
            this.uploadCache.remove(this.uploadId)
            recordFailure("Local file $parse not found or empty")
            showStatusNotification(hashCode, false)
            return Result.failure()
        }
        this.text = sb
        this.updateNotification()
        // Drop cached upload states that cannot be parsed or are older than eight days
        this.uploadCache.purgeAbandoned()
        val uploadStartTime = this.uploadCache.get(this.uploadId)
        // A cached state is reused only if its totalSize equals the current length; otherwise a
        // new Drive file is set up and put overwrites the old entry.
        val session = uploadStartTime?.takeIf { it.totalSize == length }
        var state: GDriveUploadSession

        if (session == null) {
            val backupFolderId: String
            try {
                // Only IOExceptions are retried here, and only while mayRetry holds.
                backupFolderId = withContext(Dispatchers.IO) { account.createOrGetBackupFolderId() }
                    ?: throw Exception("backupFolderId is null")
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                AppLogger.instance.error(e)
                recordFailure("Could not create or get backup folder: " + e.message)
                val willRetry = e is IOException && mayRetry
                showStatusNotification(hashCode, willRetry)
                return if (willRetry) Result.retry() else Result.failure()
            }
            val fileId: String
            try {
                // A zero-byte file with the same name in the folder is reused before a new one is
                // created.
                fileId = withContext(Dispatchers.IO) { account.findExistingZeroByteFile(sb, backupFolderId) }
                    ?: withContext(Dispatchers.IO) { account.createBackupFile(sb, backupFolderId, automaticBackup) }
                    ?: throw Exception("backupFileId is null")
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                AppLogger.instance.error(e)
                recordFailure("Could not create backup file: " + e.message)
                val willRetry = e is IOException && mayRetry
                showStatusNotification(hashCode, willRetry)
                return if (willRetry) Result.retry() else Result.failure()
            }
            // Stored at once with no session URI and offset 0, so a follow-up job finds the fileId
            // even if this job stops before the first chunk.
            state = GDriveUploadSession(fileId, length, null, 0L, 0L, 0, System.currentTimeMillis())
            this.uploadCache.put(this.uploadId, state)
        } else {
            state = session
        }

        // Offset before this attempt; the catch block compares against it to tell whether progress
        // was made.
        val resumeOffset = state.confirmedOffset
        try {
            val uploadResult = uploadFile(account, document.uri, state)
            if (uploadResult == UploadResult.PAUSED) {
                // The cache already holds the confirmed offset, so the follow-up job resumes from
                // it.
                scheduleRetry(0L)
                return Result.success()
            }
            val fileId = state.fileId
            val longValue = withContext(Dispatchers.IO) { account.getFileSize(fileId) }
            if (longValue == length) {
                this.uploadCache.remove(this.uploadId)
            } else {
                // A size mismatch clears the session and offset so that the next attempt uploads
                // the whole file again into the same fileId, and the IOException takes the retry
                // path below.
                state = state.copy(sessionUri = null, confirmedOffset = 0L)
                this.uploadCache.put(this.uploadId, state)
                throw IOException("Upload verification failed: file size is $longValue instead of $length bytes")
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // A stop by the system returns retry without recording a failure; the rerun resumes
            // from the cached offset.
            if (isStopped) {
                val reason = if (Build.VERSION.SDK_INT >= 31) stopReason else -1
                AppLogger.instance.debug("GDriveUploadWorker stopped, reason: $reason")
                return Result.retry()
            }
            AppLogger.instance.error(e)
            recordFailure("Could not upload file: " + e.message)
            // uploadFile stores newer offsets than the local state holds, so the cached copy is
            // taken when present.
            val stored = this.uploadCache.get(this.uploadId)
            if (stored != null) {
                state = stored
            }
            if (e is ResumableUploadSessionExpiredException) {
                state = state.copy(sessionUri = null, confirmedOffset = 0L)
            } else if (e is HttpResponseException && e.statusCode == 404) {
                // After a 404 the entry is gone, so the update below is skipped and the next job
                // creates a new Drive file.
                this.uploadCache.remove(this.uploadId)
            }
            // The retry counter restarts when this attempt made progress
            val retryCount = if (state.confirmedOffset > resumeOffset) 1 else state.errorsWithoutProgress + 1
            val retry = e is IOException && retryCount < 5
            if (this.uploadCache.get(this.uploadId) != null) {
                this.uploadCache.put(this.uploadId, state.copy(errorsWithoutProgress = retryCount))
            }
            showStatusNotification(hashCode, retry)
            if (retry) {
                // Delay doubles per count: 30, 60, 120 and 240 seconds for counts 1 to 4.
                scheduleRetry(30L shl (retryCount - 1))
                return Result.success()
            }
            // A failure that is not retried drops the entry, so the next enqueue starts from
            // scratch.
            this.uploadCache.remove(this.uploadId)
            return Result.failure()
        }

        if (automaticBackup) {
            sharedPreferences.edit().putLong("last_cloudbackup_success", System.currentTimeMillis())
                .putLong("last_gdrive_backup_failure", 0L)
                .putString("last_gdrive_backup_failure_reason", "").apply()
            try {
                // A missing or non-numeric setting falls back to 7.
                val keepBackups = sharedPreferences.getString("gdrive_backup_keepbackups", "7")?.toIntOrNull() ?: 7
                val backups = account.getBackupFilesList(true)
                if (backups.size > keepBackups) {
                    // Keep the newest backups, delete the rest
                    val obsolete = backups.sortedWith(compareByDescending<File> { it.createdTime?.value }).drop(keepBackups)
                    for (file in obsolete) {
                        val id: String = file.id
                        withContext(Dispatchers.IO) { account.deleteFile(id) }
                    }
                }
            } catch (e: Exception) {
                // Pruning errors are only logged; the backup still counts as successful.
                AppLogger.instance.error(e)
            }
        }
        CrashlyticsHelper.getInstance().logMessage("GDriveUploadWorker finished")
        NotificationManagerCompat.from(applicationContext).cancel(null, hashCode)
        return Result.success()
    }

    @Throws(IOException::class, JSONException::class)
    suspend fun uploadFile(session: GDriveService, uri: Uri, state: GDriveUploadSession): Enum<*> {
        var current = state
        val total = state.totalSize
        // Stays 0 unless the saved session is queried successfully.
        var uploaded = 0L
        // Resumable sessions are reused for up to six days
        val savedSessionUri = state.sessionUri
            ?.takeIf { System.currentTimeMillis() - current.sessionCreatedAt < 518400000L }
        if (savedSessionUri == null) {
            current = current.copy(sessionUri = null, confirmedOffset = 0L)
        } else {
            try {
                // The server reports how many bytes it holds; if that equals total, the method
                // returns COMPLETE without reading the file.
                uploaded = withContext(Dispatchers.IO) { session.queryResumableUpload(savedSessionUri, total) }
            } catch (e: ResumableUploadSessionExpiredException) {
                current = current.copy(sessionUri = null, confirmedOffset = 0L)
            }
        }
        val sessionUri = current.sessionUri ?: run {
            val fileId = current.fileId
            // sessionCreatedAt is set here so the six-day check applies to this new session.
            val created = withContext(Dispatchers.IO) { session.startResumableUpload(fileId, GDriveService.MIMETYPE_ZIP, total)!! }
            current = current.copy(sessionUri = created, sessionCreatedAt = System.currentTimeMillis())
            created
        }
        current = current.copy(confirmedOffset = uploaded)
        // Persisted before any bytes are sent so a new session URI is not lost if the job stops.
        this.uploadCache.put(this.uploadId, current)
        // Example: 12582912 of 41943040 bytes gives 30 percent.
        val percent = (uploaded * 100L / total).toInt()
        if (maxProgress != 100) {
            maxProgress = 100
        }
        if (currentProgress != percent) {
            currentProgress = percent
        }
        if (uploaded >= total) {
            return UploadResult.COMPLETE
        }
        val stream = contentResolver.openInputStream(uri)
            ?: throw IOException("Could not open input stream")
        stream.use {
            var remaining = uploaded
            // skip may return 0 before the end; a single read() then either reports end of file or
            // advances one byte.
            while (remaining > 0L) {
                val skipped = stream.skip(remaining)
                if (skipped > 0L) {
                    remaining -= skipped
                    continue
                }
                if (stream.read() == -1) {
                    throw IOException("Local file is shorter than expected")
                }
                remaining -= 1L
            }
            // One chunk of 5242880 bytes; bytes the server did not accept stay at the front for
            // the next request.
            val buffer = ByteArray(5242880)
            // Bytes of the previous chunk the server did not accept yet
            var buffered = 0
            var chunks = 0
            while (uploaded < total) {
                currentCoroutineContext().ensureActive()
                if (isStopped) {
                    throw CancellationException("Worker stopped")
                }
                // Pause after eight minutes so that the upload is continued by a new job
                if (chunks > 0 && System.currentTimeMillis() - this.startTimeMillis > 480000L) {
                    return UploadResult.PAUSED
                }
                // Only the last chunk is smaller; for a total of 12582912 bytes the chunks are
                // 5242880, 5242880 and 2097152.
                val chunkSize = Math.min(5242880L, total - uploaded).toInt()
                // Only the part after the carried-over bytes is read from the stream.
                val toRead = chunkSize - buffered
                var readTotal = 0
                while (readTotal < toRead) {
                    val read = stream.read(buffer, buffered + readTotal, toRead - readTotal)
                    if (read == -1) {
                        break
                    }
                    readTotal += read
                }
                if (buffered + readTotal < chunkSize) {
                    throw IOException("Local file is shorter than expected")
                }
                val offset = uploaded
                val newOffset = withContext(Dispatchers.IO) {
                    session.uploadChunk(sessionUri, buffer, chunkSize, offset, total)
                }
                val sent = newOffset - offset
                // The server offset must lie between offset and offset + chunkSize.
                if (sent < 0L || sent > chunkSize) {
                    throw IOException("Unexpected upload offset $newOffset, sent $offset-${chunkSize + offset}")
                }
                // Example: chunkSize 5242880 and 4194304 accepted leaves 1048576 bytes, moved to
                // the buffer start, and the next round reads only the rest of its chunk.
                buffered = chunkSize - sent.toInt()
                System.arraycopy(buffer, sent.toInt(), buffer, 0, buffered)
                uploaded = newOffset
                chunks++
                current = current.copy(confirmedOffset = newOffset, errorsWithoutProgress = 0)
                this.uploadCache.put(this.uploadId, current)
                val chunkPercent = (uploaded * 100L / total).toInt()
                if (maxProgress != 100) {
                    maxProgress = 100
                }
                if (currentProgress != chunkPercent) {
                    currentProgress = chunkPercent
                }
            }
        }
        return UploadResult.COMPLETE
    }

    @SuppressLint("MissingPermission")
    fun showStatusNotification(id: Int, success: Boolean) {
        val context = this.applicationContext
        val builder =
            NotificationCompat.Builder(context, "de.lorleren.android.noteeverything.service_status")
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setContentTitle(getString(R.string.notification_backup_title))
        if (success) {
            builder.setContentText(getString(R.string.notification_backup_message_ok))
        } else {
            builder.setContentText(getString(R.string.notification_backup_message_error))
        }
        builder.setNumber(0)
        builder.setAutoCancel(true)
        val intent = PreferencesActivity.createDeeplinkIntent(context, BackupRestoreFragment::class.java)
        // Opens the backup settings screen; the PendingIntent uses request code 0 and is
        // immutable.
        builder.setContentIntent(PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        ))
        // 0 is PackageManager.PERMISSION_GRANTED; without the permission no status is posted.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) != 0
        ) {
            return
        }
        NotificationManagerCompat.from(context).notify(id, builder.build())
    }

    /**
     * Copies all input and adds uploadId, so the new request continues the same cache entry while
     * this job ends with success.
     */
    fun scheduleRetry(seconds: Long) {
        val waka = Data.Builder()
            .putAll(inputData)
            .putString("gdrive_upload_id", this.uploadId)
            .build()
        WorkManager.getInstance(this.applicationContext).enqueue(oneTimeRequest(waka, seconds))
    }

    /**
     * Only automatic backups store the failure time and reason; manual ones leave the preferences
     * unchanged.
     */
    fun recordFailure(message: String) {
        if (this.automaticBackup) {
            val sharedPreferences = this.applicationContext.getSharedPreferences(
                PreferenceNames.getPreferencesName(this.applicationContext),
                Context.MODE_PRIVATE
            )
            sharedPreferences.edit()
                .putLong("last_gdrive_backup_failure", System.currentTimeMillis())
                .putString("last_gdrive_backup_failure_reason", message).apply()
        }
    }
}
