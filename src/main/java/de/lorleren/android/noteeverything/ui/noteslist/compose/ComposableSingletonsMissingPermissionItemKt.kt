/*
 * Holds one stored composable lambda that draws a full-width missing-permission row for the
 * notification permission string. Both of its callbacks are remembered no-ops, so they keep the
 * same instance across recompositions.
 */
package de.lorleren.android.noteeverything.ui.noteslist.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import de.lorleren.android.noteeverything.R

object `ComposableSingletons$MissingPermissionItemKt` {
    internal val `lambda$970248110`: @Composable () -> Unit = {
        MissingPermissionRow(
            stringId = R.string.notification_permission_missing,
            onGoToSettings = remember<(Int) -> Unit> { {} },
            onAllow = remember<(Int) -> Unit> { {} },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
