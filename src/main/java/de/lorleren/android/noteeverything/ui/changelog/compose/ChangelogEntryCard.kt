/*
 * Composables for one ChangelogEntry: a bold titleLarge version line, then a FeatureCard for each
 * feature in list order, spaced 8dp apart. The feature type badge sits on the primary colour and
 * the target user badge on the secondary colour. Both go through the private Badge, a rounded
 * Surface holding labelMedium text.
 */
package de.lorleren.android.noteeverything.ui.changelog.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.model.ChangelogEntry
import de.lorleren.android.noteeverything.model.FeatureType
import de.lorleren.android.noteeverything.model.UserType

/**
 * One version of the changelog: its version line, then a card for each feature.
 */
@Composable
fun ChangelogEntryCard(changelogEntry: ChangelogEntry) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.changelog_version, changelogEntry.version),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface
        )
        changelogEntry.features.forEach { FeatureCard(it) }
    }
}

@Composable
fun FeatureTypeBadge(type: FeatureType) {
    Badge(
        stringResource(
            when (type) {
                // The when is used as a value with no else branch, so every FeatureType needs a
                // branch here or the code does not compile.
                FeatureType.NEW_FEATURE -> R.string.changelog_new_feature
                FeatureType.IMPROVEMENT -> R.string.changelog_improvement
                FeatureType.BUGFIX -> R.string.changelog_bugfix
                FeatureType.INFO -> R.string.changelog_info
            }
        ),
        MaterialTheme.colorScheme.primary
    )
}

@Composable
fun UserTypeBadge(targetType: UserType) {
    Badge(
        stringResource(if (targetType == UserType.PRO_SUBSCRIBERS) R.string.changelog_pro_users else R.string.changelog_all_users),
        MaterialTheme.colorScheme.secondary
    )
}

@Composable
private fun Badge(text: String, color: Color) {
    Surface(shape = RoundedCornerShape(8.dp), color = color) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onPrimary,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
        )
    }
}
