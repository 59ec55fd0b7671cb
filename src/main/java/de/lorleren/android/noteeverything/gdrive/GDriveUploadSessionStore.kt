/*
 * Persists upload sessions as JSON strings in a private SharedPreferences file, keyed by upload
 * id. put stamps updatedAt with the current time on every write, and purgeAbandoned drops entries
 * that fail to parse or whose stamp is more than eight days old. Each write uses commit, so it
 * finishes before the call returns.
 */
package de.lorleren.android.noteeverything.gdrive

import android.content.Context
import androidx.core.content.edit
import java.util.concurrent.TimeUnit

class GDriveUploadSessionStore(context: Context) {

    companion object {
        private const val PREFS_NAME = "gdrive_upload_sessions"
        val SESSION_MAX_AGE_MS: Long = TimeUnit.DAYS.toMillis(6)
        private val ENTRY_MAX_AGE_MS: Long = TimeUnit.DAYS.toMillis(8)
    }

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun get(uploadId: String): GDriveUploadSession? {
        val json = prefs.getString(uploadId, null) ?: return null
        return GDriveUploadSession.fromJson(json)
    }

    fun put(uploadId: String, session: GDriveUploadSession) {
        prefs.edit(commit = true) {
            // Only the stored copy gets the fresh updatedAt, so the caller's object keeps its old
            // value.
            putString(uploadId, session.copy(updatedAt = System.currentTimeMillis()).toJson())
        }
    }

    fun remove(uploadId: String) {
        prefs.edit(commit = true) { remove(uploadId) }
    }

    fun purgeAbandoned() {
        val now = System.currentTimeMillis()
        // Entries that are unreadable or not updated for too long are removed
        val keysToRemove = prefs.all.entries.filter { (_, value) ->
            val session = (value as? String)?.let { GDriveUploadSession.fromJson(it) }
            // An entry stamped nine days ago exceeds the eight-day limit and is removed. A value
            // that is not a String is also removed.
            session == null || (now - session.updatedAt) > ENTRY_MAX_AGE_MS
        }.map { it.key }

        if (keysToRemove.isNotEmpty()) {
            prefs.edit(commit = true) {
                keysToRemove.forEach { remove(it) }
            }
        }
    }
}
