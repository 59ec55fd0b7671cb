/*
 * Draws one dismissable notice row in the notes list: a tinted close icon, the message text
 * filling the middle, and a grant button at the end. The row holds no state of its own. Both
 * callbacks receive the string resource id that was passed in, so the caller can tell which notice
 * was closed or granted. A preview renders the row in English and German.
 */
package de.lorleren.android.noteeverything.ui.noteslist.compose

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.AppButton
import de.lorleren.android.noteeverything.compose.theme.AppTheme

/**
 * Callers pick the message by resource id, and that same id is the key handed back to onCloseClick
 * and onGrantClick.
 */
@Composable
fun MissingPermissionRow(
    @StringRes messageId: Int,
    onCloseClick: (messageId: Int) -> Unit,
    onGrantClick: (messageId: Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .padding(8.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The close icon is itself the click target, fixed at 24 by 24 dp and tinted with the
        // surface-variant color resource.
        Image(
            painter = painterResource(R.drawable.xmark),
            contentDescription = "",
            modifier = Modifier
                .height(24.dp)
                .width(24.dp)
                .clickable(
                    onClick = { onCloseClick(messageId) }
                ),
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(colorResource(R.color.colorOnSurfaceVariant))
        )

        Spacer(Modifier.size(8.dp))

        // Weight 1f gives the text whatever width the icon, both 8 dp spacers and the button
        // leave, which keeps the button pinned to the row's end.
        Text(
            stringResource(messageId),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis
        )

        Spacer(Modifier.size(8.dp))

        AppButton(
            onClick = { onGrantClick(messageId) },
            text = stringResource(R.string.grant)
        )
    }
}

/**
 * Two previews render the same row with English and German resources, so the lengths of both
 * translations can be checked.
 */
@Preview(locale = "en", showBackground = true)
@Preview(locale = "de", showBackground = true)
@Composable
fun MissingPermissionRowPreview() {
    AppTheme {
        MissingPermissionRow(
            messageId = R.string.missing_permission_twice_biometric,
            onCloseClick = {},
            onGrantClick = {}
        )
    }
}
