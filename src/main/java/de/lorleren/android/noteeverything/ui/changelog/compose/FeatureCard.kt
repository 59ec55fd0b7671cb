/*
 * Renders one changelog entry as a full-width card: a badge row built from the feature's type and
 * user type, then the title and the markdown description. Each preview wraps a hand-built
 * ChangelogFeature in AppTheme, varying the type string, the user type and the theme.
 */
package de.lorleren.android.noteeverything.ui.changelog.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.lorleren.android.noteeverything.compose.MarkdownText
import de.lorleren.android.noteeverything.compose.theme.AppTheme
import de.lorleren.android.noteeverything.model.ChangelogFeature

@Composable
fun FeatureCard(
    feature: ChangelogFeature,
) {
    // The surfaceVariant at 30% alpha gives only a light tint over whatever lies behind the card,
    // and full width keeps stacked cards aligned.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
        )
    ) {
        // The 16dp padding applies to every child, so the badges and the text share the same inset
        // from the card edge.
        Column(modifier = Modifier.padding(16.dp)) {
            // Type and Target Badges
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The feature works out both badge values itself; with Alignment.Top, badges of
                // different heights line up along their top edges.
                FeatureTypeBadge(type = feature.getFeatureType())
                UserTypeBadge(targetType = feature.getUserTypeEnum())
            }

            // This 12dp gap is larger than the 8dp gap below the title, which visually groups the
            // title with its description rather than with the badges.
            Spacer(modifier = Modifier.height(12.dp))

            // Title and Description
            Text(
                text = feature.title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface
            )

            Spacer(modifier = Modifier.height(8.dp))

            // MarkdownText renders markup inside the description, and onSurfaceVariant gives it
            // less emphasis than the onSurface title.
            MarkdownText(
                text = feature.description,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

@Preview(name = "All - Feature Card", showBackground = true)
@Composable
private fun PreviewFeatureCardAllNew() {
    // Previews need AppTheme so that MaterialTheme colors and typography resolve to the app's
    // values.
    AppTheme {
        // The triple-quoted description holds a blank line, so this preview shows multi-paragraph
        // markdown.
        FeatureCard(
            feature = ChangelogFeature(
                type = "new",
                userType = "all",
                title = "Support of Checklists",
                description = """Create the new Note type Checklist. Add new entries to your checklist, describe them, check them off.

The sorting or moving of entries is not implemented, yet."""
            )
        )
    }
}

/**
 * The "pro" user type previews the second UserTypeBadge variant.
 */
@Preview(name = "PRO - Feature Card", showBackground = true)
@Composable
private fun PreviewFeatureCardProNew() {
    AppTheme {
        FeatureCard(
            feature = ChangelogFeature(
                type = "new",
                userType = "pro",
                title = "PRO Exclusive Feature",
                description = "This feature is only available for PRO supporters."
            )
        )
    }
}

@Preview(name = "All - Improvement", showBackground = true)
@Composable
private fun PreviewFeatureCardAllImprovement() {
    AppTheme {
        FeatureCard(
            feature = ChangelogFeature(
                type = "improvement",
                userType = "all",
                title = "Faster Startup",
                description = "Optimized the app initialization process."
            )
        )
    }
}

@Preview(name = "All - Bugfix (Dark)", showBackground = true)
@Composable
private fun PreviewFeatureCardAllBugfix() {
    // With darkTheme set, this preview checks the translucent container color against the dark
    // scheme.
    AppTheme(darkTheme = true) {
        FeatureCard(
            feature = ChangelogFeature(
                type = "bugfix",
                userType = "all",
                title = "Crash on Startup",
                description = "Fixed the crash that occurred on certain Android versions."
            )
        )
    }
}
