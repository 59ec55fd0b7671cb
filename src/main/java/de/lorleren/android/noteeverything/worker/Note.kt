package de.lorleren.android.noteeverything.worker

import androidx.annotation.Keep
import java.util.Date

/**
 * Represents a note stored in the database.
 *
 * @param title         Title of the note
 * @param body          Content of the note
 * @param reminderDate  Date of the reminder (can be null)
 * @param createdAt     Datetime of creation
 */
@Keep
data class Note(
    val id: String = "",
    val title: String = "",
    val body: String = "",
    val reminderDate: String? = null,
    val createdAt: String = "",
    val deviceId: String? = null,
) {
    /**
     * Parsed again on every access; the result is not cached.
     */
    val createdAtDate: Date
        get() {
            return parseIso8601Date(createdAt)
        }

    /**
     * Passes the nullable reminderDate straight through, so null handling is up to
     * parseIso8601Date.
     */
    val reminderDateDate: Date
        get() {
            return parseIso8601Date(reminderDate)
        }
}
