/*
 * Wraps the Material 3 Button in one fixed app style: small theme corners, 20 dp side padding and
 * an uppercase, medium-weight 13 sp label, with a preview inside AppTheme.
 */
package de.lorleren.android.noteeverything.compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.lorleren.android.noteeverything.compose.theme.AppTheme
import java.util.Locale

@Composable
fun AppButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: String
) {
    // The shape is read from MaterialTheme, so it follows the theme that wraps the caller; only
    // horizontal padding is given, so the vertical content padding is zero.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = MaterialTheme.shapes.extraSmall,
        contentPadding = PaddingValues(horizontal = 20.dp)
    ) {
        // Locale.ROOT makes the case change the same on every device, e.g. "edit" always becomes
        // "EDIT".
        Text(
            text = text.uppercase(Locale.ROOT),
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 0.5.sp
        )
    }
}

@Preview
@Composable
private fun AppButtonPreview() {
    AppTheme {
        AppButton(
            onClick = {},
            text = "Button"
        )
    }
}
