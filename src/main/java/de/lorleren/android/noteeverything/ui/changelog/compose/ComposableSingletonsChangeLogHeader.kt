/*
 * Keeps one reusable composable lambda that renders ChangelogHeader with no arguments.
 */
package de.lorleren.android.noteeverything.ui.changelog.compose

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$ChangeLogHeaderKt` {

    internal val `lambda$691250596`: @Composable () -> Unit = @Composable {
        ChangelogHeader()
    }
}
