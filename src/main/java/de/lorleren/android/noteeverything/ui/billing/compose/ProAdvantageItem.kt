/*
 * Renders one benefit line for the paid tier as a row: a check icon tinted with the theme's
 * secondary color, bold 16sp text, and a small trailing subscription icon only when both
 * highlighted and checked are true. The check icon appears whatever the flags are, so the flags
 * only control the trailing icon. Two private previews render the flag combinations in light and
 * dark mode.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.theme.AppTheme

/**
 * Zeigt ein Pro-Vorteil-Item als Zeile mit Haeklein
 */
@Composable
fun ProAdvantageItem(text: String, checked: Boolean = false, highlighted: Boolean = false) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = "Checkmark",
            tint = MaterialTheme.colorScheme.secondary
        )

        Spacer(modifier = Modifier.width(16.dp))
        // weight(1f, fill = false) limits the text to the width left after the icons and spacers,
        // so long text wraps instead of pushing out the trailing icon, while short text keeps its
        // own width.
        Text(
            text = text,
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp,
            modifier = Modifier.weight(1f, fill = false) // wraps content
        )
        // Both flags are required: highlighted alone, as in the "Feature 2" preview, draws no
        // trailing icon.
        if ( highlighted && checked ) {
            Spacer(modifier = Modifier.width(8.dp))
            // Top alignment keeps this icon beside the first line when the text wraps, instead of
            // at the row's vertical center.
            Icon(
                painter = painterResource(id = R.drawable.ic_subscription),
                contentDescription = "Checkmark",
                tint = colorResource(id = R.color.colorOnSurfaceVariant),
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.Top)
            )
        }
    }
}

@Suppress("UnusedPrivateMember")
@PreviewLightDark
@Composable
private fun ProAdvantageItemPreview() {
    // AppTheme supplies the MaterialTheme color scheme that the check icon's tint reads.
    AppTheme {
        Column(Modifier.padding(8.dp)) {
            ProAdvantageItem(text = "Feature 2", highlighted = true)
            ProAdvantageItem(text = "Very large text that would use two lines of space on small devices.",
                checked = true)
            ProAdvantageItem(text = "Very large text that would use two lines.")
        }
    }
}

@Suppress("UnusedPrivateMember")
@PreviewLightDark
@Composable
private fun ProAdvantageSubItemPreview() {
    AppTheme {
        Column(Modifier.padding(8.dp)) {
            // This is the only preview case where both flags are true, so the trailing icon is
            // drawn.
            ProAdvantageItem(text = "Feature 3", checked = true, highlighted = true)
        }
    }
}
