/*
 * Shows the changelog in its own activity and decides whether to open it by comparing version
 * codes. checkChangelog reads the stored "CHANGELOG_VERSION" preference and the version code from
 * PreferencesHelper. When the stored value is lower, it starts this activity, saves the new code
 * and sends a setup broadcast to MultiReceiver. Closing the screen finishes the activity through
 * the dismiss callback.
 */
package de.lorleren.android.noteeverything.ui.changelog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import de.lorleren.android.noteeverything.MultiReceiver
import de.lorleren.android.noteeverything.NEActivity
import de.lorleren.android.noteeverything.ui.changelog.compose.ChangelogScreen
import unnamed.PreferencesHelper

class ChangelogActivity : NEActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ChangelogScreen(
                onDismiss = { finish() }
            )
        }
    }

    companion object {
        fun showChangelog(context: Context) {
            context.startActivity(Intent(context, ChangelogActivity::class.java))
        }

        fun checkChangelog(activity: Activity) {
            val context = activity as Context
            val versionCode = PreferencesHelper(context).versionCode
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // A missing key reads as 0, so the first run with any positive version code shows the
            // changelog.
            val old_version = preferences.getInt("CHANGELOG_VERSION", 0)
            // An equal or higher stored value does nothing, including no broadcast.
            if (old_version < versionCode) {
                showChangelog(context)
                // Saving the code here makes the next call with the same version skip everything
                // below.
                preferences.edit {
                    putInt("CHANGELOG_VERSION", versionCode)
                }

                val intent = Intent(context, MultiReceiver::class.java)
                intent.setAction("de.lorleren.android.noteeverything.setup_after_reboot")
                activity.sendBroadcast(intent)
            }
        }
    }
}
