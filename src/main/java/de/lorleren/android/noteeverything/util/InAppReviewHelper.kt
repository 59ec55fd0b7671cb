/*
 * Shows the Google Play in-app review prompt to pro users, at most once per 30-day interval and
 * only once they have more than 100 notes. The last prompt time is kept in default shared
 * preferences. That time is written only after a review flow has been requested successfully and
 * launched. The note count comes from a count query on the notes provider.
 */
package de.lorleren.android.noteeverything.util

import android.app.Activity
import androidx.preference.PreferenceManager
import com.google.android.play.core.review.ReviewManagerFactory
import de.lorleren.android.noteeverything.provider.DBNotes
import java.util.concurrent.TimeUnit
import unnamed.PreferencesHelper

object InAppReviewHelper {

    private const val MIN_NOTES_COUNT = 100
    /**
     * 30 days in milliseconds, which is 2,592,000,000.
     */
    private val REVIEW_INTERVAL = TimeUnit.DAYS.toMillis(30)

    fun tryShowReview(activity: Activity, packageChecker: PreferencesHelper) {
        // Review prompts are only shown to pro version users
        if (!packageChecker.isPro()) return

        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // With the default of 0, the first call always passes the interval check.
        val lastRequest = prefs.getLong("last_in_app_review_request", 0)
        
        if (System.currentTimeMillis() - lastRequest < REVIEW_INTERVAL) return

        val notesCount = getNotesCount(activity)
        // Strictly greater: exactly 100 notes does not prompt, and 101 does.
        if (notesCount > MIN_NOTES_COUNT) {
            val manager = ReviewManagerFactory.create(activity)
            val request = manager.requestReviewFlow()
            // The request completes asynchronously; if it fails, no time is stored, so the next
            // call tries again.
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    manager.launchReviewFlow(activity, reviewInfo)
                    // Update last request time
                    prefs.edit().putLong("last_in_app_review_request", System.currentTimeMillis()).apply()
                }
            }
        }
    }

    private fun getNotesCount(activity: Activity): Int {
        val cr = activity.contentResolver
        // The count URI returns the total in the first column, leaving out rows whose folder
        // equals the marker argument.
        val c = cr.query(DBNotes.CONTENT_URI_COUNT, null, "folder!=?", arrayOf("\u25BC"), null)
        var count = 0
        // Count stays 0 when the query returns no cursor or the cursor has no row.
        c?.let {
            if (it.moveToFirst()) {
                count = it.getInt(0)
            }
            it.close()
        }
        return count
    }
}
