package de.lorleren.android.noteeverything.worker

import android.content.ContentValues
import android.content.Context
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
    override val enabled: Boolean = true
    override fun isSilent(): Boolean {
        return enabled
    }
    init {
        title = getStringRes(R.string.firestore_download_title_default)
        updateNotification()
    }

    override suspend fun performWork(): Result {
        try {
            val auth = FirebaseAuth.getInstance()
            // A missing user is a permanent failure, not a retry.
            if (auth.currentUser == null) {
                // Authentication error
                AppLogger.logger.e(NotLoggedInException())  // log stacktrace
                return Result.failure()
            }
            val db = FirebaseFirestore.getInstance()
            val uid = auth.currentUser?.uid ?: return Result.failure()

            // Retrieve all notes and insert them through the content provider.
            // Delete each note on Firestore immediately afterwards.
            val fstore = db
                .a()
                .document(uid)
                .collection("apps")
                .document("nepush")
                .collection("notes")
            // All pending notes are fetched in one query; progress runs from 0 to their count.
            val notes = fstore.b().a().await()
            setMax(notes.size())
            setProgress(0)

            // Fall back to a fixed folder marker when no folder is stored
            var folder: String? = applicationContext.getSharedPreferences(PreferenceNames.preferencesName(applicationContext), Context.MODE_PRIVATE).getString("folder", "\u25b2")
            if (folder.isNullOrEmpty()) {
                folder = "\u25ba"
            }
            for (note in notes.documents) {
                try {
                    // Documents that do not map to a Note are skipped and stay on Firestore.
                    val fNote = note.toObject(Note::class.java)
                    if (fNote != null) {
                        val values = ContentValues()
                        values.put("type", 0)
                        values.put("title", fNote.title)
                        values.put("body", fNote.body)
                        values.put("folder", folder)
                        val reminderDate = fNote.reminderDateDate
                        if (null != reminderDate) {
                            values.put("reminder", reminderDate.time)
                        }
                        applicationContext.contentResolver.insert(
                            NotesProviderContract.CONTENT_URI,
                            values)
                        // The note is removed only after the insert; if this delete fails, the
                        // note stays and is inserted again on a later run.
                        note.reference.delete().await()
                    }
                } catch (exc: Exception) {
                    AppLogger.logger.e(exc)
                }
                // Progress advances for every document, skipped or failed included, so it always
                // ends at notes.size().
                setProgress(currentProgress + 1)
            }

            return Result.success()
        } catch (exc: IOException) {
            AppLogger.logger.e(exc)
            return Result.retry()
        } catch (exc: Exception) {
            AppLogger.logger.e(exc)
            return Result.failure()
        }
    }
}
