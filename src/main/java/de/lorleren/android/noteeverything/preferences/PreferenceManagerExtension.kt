package de.lorleren.android.noteeverything.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * Gets the android.content.SharedPreferences instance that holds preference
 * values for the specified context, using the multiprocess flag.
 */
fun Context.getDefaultSharedPreferencesMultiProcess(context: Context): SharedPreferences {
    // Uses the same file name as the default preferences, so both read the same values.
    // MODE_MULTI_PROCESS re-reads the file on each call if another process changed it.
    return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS)
}
