/*
 * Draws the heading block of the changelog screen: a bold, centred title, then a 16 dp gap, then a
 * subtitle. Both texts come from string resources, and their colours and type styles come from the
 * current MaterialTheme. The private preview wraps the header in AppTheme so these theme values
 * resolve.
 */
package de.lorleren.android.noteeverything.ui.changelog.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.theme.AppTheme

@Composable
fun ChangelogHeader() {
    // The column fills the width and centres its children horizontally, so the title sits in the
    // middle.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.changelog_title),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The subtitle is start-aligned, and its 24 sp line height replaces the one from the
        // bodyLarge style.
        Text(
            text = stringResource(R.string.changelog_subtitle),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Start,
            lineHeight = 24.sp,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewChangelogHeader() {

    // Without AppTheme, the preview would fall back to MaterialTheme's default colours and
    // typography.
    AppTheme {
        ChangelogHeader()
    }
}
