package de.lorleren.android.noteeverything.worker

import androidx.annotation.Keep
import java.time.OffsetDateTime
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
    val createdAtDate: Date?
        get() {
            return parseIso8601Date(createdAt)
        }

    /**
     * Passes the nullable reminderDate straight through, so null handling is up to
     * parseIso8601Date.
     */
    val reminderDateDate: Date?
        get() {
            return parseIso8601Date(reminderDate)
        }
}

/**
 * An ISO-8601 date with its offset ("2026-01-31T08:00:00Z", "...+01:00"); null when the text is
 * null or not such a date.
 */
fun parseIso8601Date(date: String?): Date? {
    if (date == null) {
        return null
    }
    return try {
        Date.from(OffsetDateTime.parse(date).toInstant())
    } catch (e: Exception) {
        null
    }
}
