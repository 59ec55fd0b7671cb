/*
 * Holds the fixed composable lambdas used by the changelog screen: two lazy-list spacers of 8 and
 * 16 dp, a header list item, a row-scoped label for the close action, and a preview built on
 * sample data. The LazyItemScope lambdas can only run as lazy list item content, and the RowScope
 * lambda only inside a row-based slot such as a button's content. Each lambda is a stored value on
 * a singleton object, so the same instance is handed out every time instead of a fresh lambda.
 */
package de.lorleren.android.noteeverything.ui.changelog.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.model.ChangelogData
import de.lorleren.android.noteeverything.model.ChangelogEntry
import de.lorleren.android.noteeverything.model.ChangelogFeature

internal object `ComposableSingletons$ChangelogScreenKt` {

    /**
     * Adds 8 dp of vertical space as a lazy list item; it sets height only, so the spacer takes up
     * no width.
     */
    internal val `lambda$1902057336`: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(8.dp))
    }

    /**
     * Shows the header as a list item; the LazyItemScope receiver goes unused, so ChangelogHeader
     * is called just as in its standalone lambda.
     */
    internal val `lambda$_100565983`: @Composable LazyItemScope.() -> Unit = @Composable {
        ChangelogHeader()
    }

    /**
     * A 16 dp gap, twice the 8 dp spacer above; where each spacer goes in the list is decided by
     * the caller.
     */
    internal val `lambda$672475968`: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(16.dp))
    }

    /**
     * The close label is read from string resources, so it follows the app's locale. The explicit
     * Medium weight overrides whatever weight the labelLarge style carries, because a direct Text
     * parameter takes precedence over the style.
     */
    internal val `lambda$_1601511336`: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = stringResource(id = R.string.changelog_close),
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Builds two entries, 4.9.0 and 4.8.5, each with two features, so the content shows more than
     * one version block along with both pro and all user types and both new_feature and
     * improvement types.
     */
    internal val `lambda$1985061089`: @Composable () -> Unit = @Composable {
        // Sample changelog data
        val sampleData = ChangelogData(
            listOf(
                ChangelogEntry(
                    version = "4.9.0",
                    features = listOf(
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
                        )
                    )
                ),
                ChangelogEntry(
                    version = "4.8.5",
                    features = listOf(
                        ChangelogFeature(
                            title = "Collaborative Notes",
                            description = "Share and collaborate on notes in real-time with family and colleagues.\n\n• Real-time editing\n• Comment system\n• Permission management\n• Version history",
                            type = "new_feature",
                            userType = "pro"
                        ),
                        ChangelogFeature(
                            title = "Widget Customization",
                            description = "Personalize your home screen widgets with different sizes and themes.\n\n• Multiple widget sizes\n• Custom color themes\n• Transparency options",
                            type = "improvement",
                            userType = "all"
                        )
                    )
                )
            )
        )

        // onDismiss is an empty lambda, so the close action does nothing here.
        ChangelogContent(
            data = sampleData,
            onDismiss = {}
        )
    }
}
