/*
 * Debug builds only: logs every recomposition of the caller, with a count kept across
 * recompositions.
 */
package de.lorleren.android.noteeverything.compose

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import de.lorleren.android.noteeverything.BuildConfig

@Composable
fun LogCompositions(tag: String, msg: String) {
    if (BuildConfig.DEBUG) {
        val ref = remember { intArrayOf(0) }
        // Runs after each commit, so the first log reads 0.
        SideEffect { ref[0]++ }
        Log.d(tag, "Compositions: $msg ${ref[0]}")
    }
}
