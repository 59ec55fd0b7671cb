/*
 * Wraps a Drive client and its account name to manage zip backups on Google Drive, marking the
 * backup folder and each backup file with app properties rather than relying on their names. The
 * companion builds the sign-in intent, turns the sign-in result into an email, and builds the
 * service from the account name stored in default shared preferences. An upload takes a file id,
 * for example from createBackupFile, then opens a session with startResumableUpload. It then sends
 * data with uploadChunk, using each returned byte count as the next offset, and can call
 * queryResumableUpload to learn where to resume. Every network method switches to Dispatchers.IO.
 */
package de.lorleren.android.noteeverything.gdrive

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.preference.PreferenceManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.EmptyContent
import com.google.api.client.http.GenericUrl
import com.google.api.client.http.HttpContent
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpResponse
import com.google.api.client.http.HttpResponseException
import com.google.api.client.http.HttpTransport
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.http.json.JsonHttpContent
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import de.lorleren.android.noteeverything.R
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Google Drive service for Note Everything.
 * - Backup folder: with appProperties NoteEverything.isBackupDir true, in ROOT
 * - Backup files: with NoteEverything.isBackupFile and optional isAutoBackupFile
 */
class GDriveService(val drive: Drive, val account: String) {

    companion object {
        const val MIME_TYPE_FOLDER = "application/vnd.google-apps.folder"
        const val MIMETYPE_ZIP = "application/zip"
        const val SPACE_DRIVE = "drive"
        const val PROP_IS_BACKUP_DIR = "NoteEverything.isBackupDir"
        const val PROP_IS_BACKUP_FILE = "NoteEverything.isBackupFile"
        const val PROP_IS_AUTO_BACKUP_FILE = "NoteEverything.isAutoBackupFile"
        const val BACKUP_DIR_NAME = "Note Everything Backup"

        /**
         * The file id is appended to this path after drive.rootUrl to form the media upload URL.
         */
        private const val UPLOAD_PATH = "upload/drive/v3/files/"
        private const val CONNECT_TIMEOUT_MS = 30_000
        private const val READ_TIMEOUT_MS = 120_000
        /**
         * In the resumable upload protocol this status means the session holds only part of the
         * data; executeUploadRequest reads the committed range from it.
         */
        private const val STATUS_RESUME_INCOMPLETE = 308

        /**
         * Creates a GoogleSignIn intent for requesting sign-in from the UI.
         * Signs out first.
         */
        fun requestSignInIntent(context: Context): Intent {
            // The email is requested because handleSignInResult reports failure when the account
            // has none; the scope matches the one used for the credential in getGDriveService.
            val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope(DriveScopes.DRIVE_FILE))
                .build()

            val client: GoogleSignInClient = GoogleSignIn.getClient(context, signInOptions)
            
            // Sign out first
            client.signOut()
            
            return client.signInIntent
        }

        /**
         * Handle the sign-in result from ActivityResultLauncher.
         */
        fun handleSignInResult(
            context: Context,
            result: ActivityResult,
            onSuccess: (String) -> Unit,
            onFailure: (Exception) -> Unit
        ) {
            // A successful sign-in whose account has no email is still reported through onFailure.
            GoogleSignIn.getSignedInAccountFromIntent(result.data)
                .addOnSuccessListener { account ->
                    account.email?.let { email ->
                        onSuccess(email)
                    } ?: onFailure(Exception("No email found in Google account"))
                }
                .addOnFailureListener { e ->
                    onFailure(e)
                }
        }

        /**
         * Returns a GDriveService for the signed-in account or null if not signed in.
         */
        fun getGDriveService(context: Context): GDriveService? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // A service only exists once a non-empty account name is stored under this key;
            // otherwise null is returned.
            val accountName = prefs.getString("gdrive_account", null)
            
            if (accountName.isNullOrEmpty()) {
                return null
            }
            
            val credential = GoogleAccountCredential.usingOAuth2(
                context,
                listOf(DriveScopes.DRIVE_FILE)
            )
            credential.selectedAccountName = accountName
            
            val transport: HttpTransport = NetHttpTransport()
            val jsonFactory = GsonFactory()
            
            val service = Drive.Builder(transport, jsonFactory, credential)
                .setApplicationName(context.getString(R.string.app_name))
                .setRootUrl(prefs.getString("gdrive_root_url", null) ?: Drive.DEFAULT_ROOT_URL)
                .build()
            
            return GDriveService(service, accountName)
        }
    }

    /**
     * Check if we have permission to access Drive.
     */
    suspend fun checkPermission(): Boolean = withContext(Dispatchers.IO) {
        // The list result is ignored, so this never returns false: a missing permission surfaces
        // as the exception thrown by execute.
        drive.files().list().execute()
        return@withContext true
    }

    /**
     * Create or get backup directory on Google Drive in ROOT with proper appProperties.
     */
    suspend fun createOrGetBackupFolderId(): String? = withContext(Dispatchers.IO) {
        // Search for existing backup folder
        val files: FileList? = drive.files().list()
            .setSpaces(SPACE_DRIVE)
            .setQ("trashed=false and appProperties has { key='$PROP_IS_BACKUP_DIR' and value='true'}")
            .execute()
        
        // The query has no parent condition, so a marked folder is found wherever it is; if
        // several match, the first returned is used.
        if (files != null && files.files != null && files.files.isNotEmpty()) {
            return@withContext files.files[0].id
        }

        // Create new backup folder in ROOT
        val fileMetadata = File()
            .setParents(listOf("root"))
            .setMimeType(MIME_TYPE_FOLDER)
            .setAppProperties(mapOf(PROP_IS_BACKUP_DIR to "true"))
            .setName(BACKUP_DIR_NAME)

        // A new folder is created only when the search found none; a null result gives a null id.
        val folder: File? = drive.files().create(fileMetadata).execute()
        return@withContext folder?.id
    }

    /**
     * Find an existing 0-byte file with given filename in the backup folder on Google Drive.
     */
    suspend fun findExistingZeroByteFile(filename: String, backupFolderId: String): String? = withContext(Dispatchers.IO) {
        // Escape backslashes and single quotes for the Drive query syntax
        val escapedName = filename.replace("\\", "\\\\").replace("'", "\\'")
        val query = "name='$escapedName' and '$backupFolderId' in parents and trashed=false"
        val files: FileList? = drive.files().list()
            .setQ(query)
            .setFields("files/id,files/name,files/size")
            .execute()
        
        if (files != null && files.files != null && files.files.isNotEmpty()) {
            // Look for a file with size 0 (empty)
            return@withContext files.files.firstOrNull { it.getSize() != null && it.getSize() == 0L }?.id
        }
        return@withContext null
    }

    /**
     * Create a backup file on Google Drive.
     */
    suspend fun createBackupFile(filename: String, backupFolderId: String, isAutoBackup: Boolean): String? = withContext(Dispatchers.IO) {
        // Every backup gets the backup-file flag; auto backups also get the auto flag, so they
        // appear in both queries of getBackupFilesList.
        val appProperties = mutableMapOf(PROP_IS_BACKUP_FILE to "true")
        if (isAutoBackup) {
            appProperties[PROP_IS_AUTO_BACKUP_FILE] = "true"
        }
        
        val metadata = File()
            .setParents(listOf(backupFolderId))
            .setMimeType(MIMETYPE_ZIP)
            .setAppProperties(appProperties)
            .setName(filename)

        // Only metadata is created here; the zip content is sent later through a resumable upload
        // to this id.
        val file: File? = drive.files().create(metadata).execute()
        return@withContext file?.id
    }

    /**
     * Start a resumable upload session and return the session URI.
     */
    suspend fun startResumableUpload(fileId: String, mimeType: String, totalSize: Long): String? = withContext(Dispatchers.IO) {
        // Example result: rootUrl + "upload/drive/v3/files/abc?uploadType=resumable".
        val url = GenericUrl("${drive.rootUrl}$UPLOAD_PATH$fileId").apply {
            set("uploadType", "resumable")
        }

        val metadata = mapOf("mimeType" to mimeType)
        val request = buildRequest("POST", url, JsonHttpContent(drive.jsonFactory, metadata))
        // The POST is overridden to PATCH the existing file's content; the X-Upload headers
        // announce the type and total length of the data that follows.
        request.headers.set("X-HTTP-Method-Override", "PATCH")
        request.headers.set("X-Upload-Content-Type", mimeType)
        request.headers.set("X-Upload-Content-Length", totalSize)

        val response = request.execute()
        try {
            if (!response.isSuccessStatusCode) {
                throw HttpResponseException(response)
            }
            // The Location header is the session URI that queryResumableUpload and uploadChunk
            // send to.
            return@withContext response.headers.location 
                ?: throw IOException("Resumable upload response has no session URI")
        } finally {
            // Disconnecting in finally releases the connection on both the return and the throw
            // paths.
            response.disconnect()
        }
    }

    /**
     * Query an upload session to find how many bytes the server has committed.
     * Returns bytes-confirmed: 0 if nothing committed, N if bytes 0..N-1 are on server.
     */
    suspend fun queryResumableUpload(sessionUri: String, totalSize: Long): Long = withContext(Dispatchers.IO) {
        val request = buildRequest("PUT", GenericUrl(sessionUri), EmptyContent()).apply {
            headers.setContentRange("bytes */$totalSize")
        }
        return@withContext executeUploadRequest(request, totalSize)
    }

    /**
     * Upload a chunk to a resumable upload session.
     * Returns bytes-confirmed after this chunk (0 means server has nothing committed).
     */
    suspend fun uploadChunk(
        sessionUri: String,
        buffer: ByteArray,
        length: Int,
        offset: Long,
        totalSize: Long
    ): Long = withContext(Dispatchers.IO) {
        // Only the first length bytes of the buffer are sent, so a partly filled buffer can carry
        // the last chunk.
        val content = ByteArrayContent(null, buffer, 0, length)
        val request = buildRequest("PUT", GenericUrl(sessionUri), content).apply {
            // Example: offset 0, length 262144, total 1000000 gives "bytes 0-262143/1000000"; a
            // full commit returns 262144, the next offset.
            headers.setContentRange("bytes $offset-${offset + length - 1}/$totalSize")
        }
        return@withContext executeUploadRequest(request, totalSize)
    }

    /**
     * Errors are returned rather than thrown so executeUploadRequest can branch on the status
     * itself. Redirects are off because 308 is a redirect code in plain HTTP and must come back as
     * a response.
     */
    private fun buildRequest(method: String, url: GenericUrl, content: HttpContent): HttpRequest {
        return drive.requestFactory.buildRequest(method, url, content)
            .setConnectTimeout(CONNECT_TIMEOUT_MS)
            .setReadTimeout(READ_TIMEOUT_MS)
            .setFollowRedirects(false)
            .setThrowExceptionOnExecuteError(false)
    }

    private fun executeUploadRequest(request: HttpRequest, totalSize: Long): Long {
        val response = request.execute()
        try {
            // 200 or 201 means the whole upload is stored, so totalSize is returned. 404 or 410
            // means the session is gone and raises ResumableUploadSessionExpiredException; any
            // other status raises HttpResponseException.
            return when (response.statusCode) {
                200, 201 -> totalSize
                STATUS_RESUME_INCOMPLETE -> parseConfirmedBytes(response)
                404, 410 -> throw ResumableUploadSessionExpiredException(
                    "Upload session expired (HTTP ${response.statusCode})"
                )
                else -> throw HttpResponseException(response)
            }
        } finally {
            response.disconnect()
        }
    }

    private fun parseConfirmedBytes(response: HttpResponse): Long {
        // A 308 without a Range header means nothing is committed yet, so 0 is returned. Example:
        // "bytes=0-524287" yields 524287 + 1 = 524288 bytes confirmed.
        val rangeHeader = response.headers.range ?: return 0L
        return rangeHeader.substringAfterLast('-').trim().toLongOrNull()?.plus(1)
            ?: throw IOException("Invalid Range header in upload response: $rangeHeader")
    }

    /**
     * Fetch file size from Google Drive.
     */
    suspend fun getFileSize(fileId: String): Long = withContext(Dispatchers.IO) {
        // Only the size field is fetched; a file that reports no size yields 0.
        return@withContext drive.files().get(fileId)
            .setFields("size")
            .execute()
            .getSize() ?: 0L
    }

    /**
     * Download a file from Google Drive.
     */
    suspend fun downloadFile(fileId: String, outputStream: OutputStream) = withContext(Dispatchers.IO) {
        // The file's content is written into the caller's stream.
        drive.files().get(fileId).executeMediaAndDownloadTo(outputStream)
    }

    /**
     * Get list of backup files.
     */
    suspend fun getBackupFilesList(autoBackupsOnly: Boolean): List<File> = withContext(Dispatchers.IO) {
        // The auto query matches only auto backups; the other query matches every backup file,
        // auto ones included.
        val query = if (autoBackupsOnly) {
            "trashed=false and appProperties has { key='$PROP_IS_AUTO_BACKUP_FILE' and value='true'}"
        } else {
            "trashed=false and appProperties has { key='$PROP_IS_BACKUP_FILE' and value='true'}"
        }
        
        val result = mutableListOf<File>()
        var pageToken: String? = null
        // The first request sends a null token; pages are fetched and collected until the response
        // carries no nextPageToken.
        do {
            val files = drive.files().list()
                .setSpaces(SPACE_DRIVE)
                .setQ(query)
                .setFields("nextPageToken,files/id,files/name,files/modifiedTime,files/createdTime,files/appProperties,files/trashed")
                .setPageToken(pageToken)
                .execute()
            files.files?.let { result.addAll(it) }
            pageToken = files.nextPageToken
        } while (pageToken != null)
        
        return@withContext result
    }

    /**
     * Delete a file from Google Drive.
     */
    suspend fun deleteFile(fileId: String): Unit = withContext(Dispatchers.IO) {
        // Drive v3 delete removes the file outright instead of moving it to the trash.
        drive.files().delete(fileId).execute()
    }
}
