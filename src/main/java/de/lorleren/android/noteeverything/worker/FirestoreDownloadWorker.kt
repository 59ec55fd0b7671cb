/*
 * Moves notes queued in the user's Firestore collection users/{uid}/apps/nepush/notes into the
 * local notes content provider. Each document is mapped to a Note and inserted with the folder
 * taken from preferences. The remote document is deleted only after the insert returns a URI. An
 * error on a single note is logged and the loop moves on, so one bad document does not stop the
 * rest. Progress counts the processed documents. Enqueuing uses unique work with KEEP, so only one
 * download runs at a time.
 */
package de.lorleren.android.noteeverything.worker

import android.content.ContentValues
import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import de.lorleren.android.noteeverything.R
import unnamed.AppLogger
import unnamed.NotLoggedInException
import unnamed.NotesProviderContract
import unnamed.PreferenceNames
import kotlinx.coroutines.tasks.await
import java.io.IOException

class FirestoreDownloadWorker(context: Context, parameters: WorkerParameters) : BaseWorker(context, parameters) {
    override val showNotification = false
    override val cancelNotificationAfterWork = true

    init {
        title = getString(R.string.firestore_download_title_default)
        updateNotification()
    }

    override suspend fun doTheWork(): Result {
        try {
            val auth = FirebaseAuth.getInstance()
            // Waiting will not bring back a signed-in user, so this returns failure instead of
            // retry.
            if (auth.currentUser == null) {
                // Authentication error
                AppLogger.instance.error(NotLoggedInException())  // log stacktrace
                return Result.failure()
            }
            val db = FirebaseFirestore.getInstance()
            val uid = auth.currentUser?.uid ?: return Result.failure()

            // Retrieve all notes and insert them through the content provider.
            // Delete each note on Firestore immediately afterwards.
            val fstore = db
                .collection("users")
                .document(uid)
                .collection("apps")
                .document("nepush")
                .collection("notes")
            // The whole collection is read in one query, and its size sets maxProgress. For
            // example, with 5 documents, progress runs from 0 to 5.
            val notes = fstore.get().await()
            maxProgress = notes.size()
            currentProgress = 0

            // Fall back to a fixed folder marker when no folder is stored
            var folder: String? = applicationContext.getSharedPreferences(PreferenceNames.getPreferencesName(applicationContext), Context.MODE_PRIVATE).getString("folder", "\u25b2")
            // A missing key yields the getString default. A stored empty value gets the second
            // marker instead.
            if (folder.isNullOrEmpty()) {
                folder = "\u25ba"
            }
            for (note in notes.documents) {
                try {
                    val fNote = note.toObject(Note::class.java)
                    // A document that maps to null is skipped and not deleted.
                    if (fNote != null) {
                        val values = ContentValues()
                        values.put("type", 0)
                        values.put("title", fNote.title)
                        values.put("body", fNote.body)
                        values.put("folder", folder)
                        val reminderDate = fNote.reminderDateDate
                        // Without a reminder, the column is left out of the values entirely.
                        if (null != reminderDate) {
                            values.put("reminder", reminderDate.time)
                        }
                        val inserted = applicationContext.contentResolver.insert(
                            NotesProviderContract.CONTENT_URI,
                            values)
                        // The note is removed only after a successful insert; if this delete fails, the
                        // note stays and is inserted again on a later run.
                        if (inserted != null) {
                            note.reference.delete().await()
                        }
                    }
                } catch (exc: Exception) {
                    AppLogger.instance.error(exc)
                }
                // This counts every document, including skipped and failed ones, so progress
                // always reaches maxProgress.
                currentProgress += 1
            }

            // The run succeeds even if some notes failed, and those notes remain remotely for a
            // later run.
            return Result.success()
        } catch (exc: IOException) {
            AppLogger.instance.error(exc)
            return Result.retry()
        } catch (exc: Exception) {
            AppLogger.instance.error(exc)
            return Result.failure()
        }
    }

    companion object {
        const val WORK_NAME = "FirestoreDownload"

        /** The download runs once a network is connected; one at a time, under one name. */
        fun enqueue(context: Context) {
            val request = OneTimeWorkRequestBuilder<FirestoreDownloadWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            // KEEP drops a new request while a download with this name is still queued or running.
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request.build())
        }
    }
}
