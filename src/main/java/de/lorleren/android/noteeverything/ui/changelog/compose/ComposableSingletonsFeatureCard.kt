/*
 * Stores four composable lambdas that each build one ChangelogFeature and render it with
 * FeatureCard. Together they cover type new_feature for userType all and pro, improvement, and
 * bugfix. Two of the descriptions add a bracketed markdown link to the bold text and bullet lines.
 * Each feature is created inside its lambda, so it is built again every time that lambda composes.
 */
package de.lorleren.android.noteeverything.ui.changelog.compose

import androidx.compose.runtime.Composable

import de.lorleren.android.noteeverything.model.ChangelogFeature

internal object `ComposableSingletons$FeatureCardKt` {

    // Feature with markdown and a link
    internal val `lambda$1405595707`: @Composable () -> Unit = @Composable {
        // The description mixes double-asterisk bold, a blank-line paragraph break, bullet lines
        // and a bracketed link, so one card carries every one of these description forms.
        val feature = ChangelogFeature(
            title = "Enhanced Voice Notes",
            description = "Improved voice recording quality with **noise reduction** and better audio compression for clearer playback.\n\n• Higher quality audio encoding\n• Background noise filtering\n• Improved compression algorithms\n• Learn more about [audio quality](https://example.com/audio-quality)",
            type = "new_feature",
            userType = "all"
        )
        FeatureCard(
            feature = feature
        )
    }

    // Pro feature
    internal val `lambda$_614388665`: @Composable () -> Unit = @Composable {
        val feature = ChangelogFeature(
            title = "Smart Text Recognition",
            description = "Advanced **OCR capabilities** for extracting text from images with higher accuracy and support for more languages.\n\n• Support for 50+ languages\n• Improved accuracy up to 95%\n• Batch processing support\n• See [supported languages](https://example.com/languages)",
            type = "new_feature",
            userType = "pro"
        )
        // Passes the feature by position; the trailing comma is allowed in Kotlin argument lists
        // and has no effect.
        FeatureCard(feature,)
    }

    // Improvement type
    internal val `lambda$1695002693`: @Composable () -> Unit = @Composable {
        // Has no link line, unlike the two new_feature samples above, so the card shows only
        // bold-free text and bullets.
        val feature = ChangelogFeature(
            title = "Dark Mode Improvements",
            description = "Enhanced dark theme with better contrast and reduced eye strain during night-time usage.\n\n• Improved color contrast ratios\n• Better readability in low light\n• Consistent theming across all screens",
            type = "improvement",
            userType = "all"
        )
        FeatureCard(
            feature = feature
        )
    }

    // Bugfix type
    internal val `lambda$958906468`: @Composable () -> Unit = @Composable {
        // Reuses the voice-notes title and text without the link line, with type bugfix, so the
        // type is what sets it apart from the first sample.
        val feature = ChangelogFeature(
            title = "Enhanced Voice Notes",
            description = "Improved voice recording quality with **noise reduction** and better audio compression for clearer playback.\n\n• Higher quality audio encoding\n• Background noise filtering\n• Improved compression algorithms",
            type = "bugfix",
            userType = "all"
        )
        FeatureCard(
            feature = feature
        )
    }
}
