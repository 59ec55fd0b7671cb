/*
 * Stores one composable lambda that builds a fixed sample ChangelogEntry and shows it through
 * ChangelogEntryCard. The entry is created inside the composable body without remember, so it is
 * built again each time the lambda composes. It exists only to give the card realistic content,
 * with nothing fetched or stored.
 */
package de.lorleren.android.noteeverything.ui.changelog.compose

import androidx.compose.runtime.Composable

import de.lorleren.android.noteeverything.model.ChangelogEntry
import de.lorleren.android.noteeverything.model.ChangelogFeature

internal object `ComposableSingletons$ChangelogEntryCardKt` {

    internal val `lambda$_2119660936`: @Composable () -> Unit = @Composable {
        // Version 4.9.0 with three features: two of type new_feature, one of them for userType
        // pro, and one improvement, so the card shows a mix of type and user-type values. The
        // features list is passed by position as the second constructor argument.
        val testEntry = ChangelogEntry(
            version = "4.9.0",
            listOf(
                ChangelogFeature(
                    title = "Enhanced Voice Notes",
                    description = "Improved voice recording quality with **noise reduction** and better audio compression for clearer playback.\n\n• Higher quality audio encoding\n• Background noise filtering\n• Improved compression algorithms",
                    type = "new_feature",
                    userType = "all"
                ),
                ChangelogFeature(
                    title = "Smart Text Recognition",
                    description = "Advanced **OCR capabilities** for extracting text from images with higher accuracy and support for more languages.\n\n• Support for 50+ languages\n• Improved accuracy up to 95%\n• Batch processing support",
                    type = "new_feature",
                    userType = "pro"
                ),
                ChangelogFeature(
                    title = "Dark Mode Improvements",
                    description = "Enhanced dark theme with better contrast and reduced eye strain during night-time usage.\n\n• Improved color contrast ratios\n• Better readability in low light\n• Consistent theming across all screens",
                    type = "improvement",
                    userType = "all"
                )
            )
        )
        // The card receives the sample entry as its only argument.
        ChangelogEntryCard(
            changelogEntry = testEntry
        )
    }
}
