/*
 * Builds a plain-text ACTION_SEND intent for a support email. The subject holds the app's readable
 * version. The body holds the user's text, a separator, the build string and the device id.
 */
package de.lorleren.android.noteeverything.util

import android.content.Context
import android.content.Intent
import unnamed.PreferencesHelper

class SupportHelper {
    companion object {
        fun getSupportMailIntent(ctx: Context, text: String): Intent {
            val packageChecker = PreferencesHelper(ctx)
            return Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                addCategory(Intent.CATEGORY_DEFAULT)
                putExtra(Intent.EXTRA_EMAIL, arrayOf("support@notes.example"))
                putExtra(Intent.EXTRA_SUBJECT, packageChecker.humanReadableVersion)
                putExtra(Intent.EXTRA_TEXT, "\n\n$text\n\n---\n${packageChecker.buildString}\n${DeviceId.getUniqueDeviceId()}")
            }
        }
    }
}
