/*
 * Renders a card with a fixed heading, a one-line title and a body text of any length, all tinted
 * with the theme's onSurfaceVariant color. The caller supplies both strings and two callbacks.
 * Tapping the card runs onClick, and tapping the small icon at the start of the row runs
 * onCloseClick. The composable keeps no state of its own, so hiding the card after a close tap is
 * up to the caller. A preview function renders it with sample text.
 */
package de.lorleren.android.noteeverything.ui.noteslist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.TextBodyLarge
import de.lorleren.android.noteeverything.compose.TextBodyMedium
import de.lorleren.android.noteeverything.compose.TextBodySmall

/**
 * The modifier parameter reaches only the outer Card, while the inner padding, sizes and click
 * handling are fixed inside this function.
 */
@Composable
fun DidYouKnowItem(
    title: String,
    text: String,
    onCloseClick: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(modifier = modifier) {
        // Clickable comes before padding in the chain, so taps anywhere in the box, including its
        // 8 dp edge, trigger onClick.
        Box(
            modifier = Modifier
                .clickable {
                    onClick.invoke()
                }
                .padding(8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon is a fixed 24 by 24 dp square. Its own clickable is nested inside the
                // box and receives the tap first, so pressing it runs onCloseClick instead of the
                // card's onClick.
                Image(
                    painter = painterResource(R.drawable.xmark),
                    contentDescription = "",
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .height(24.dp)
                        .width(24.dp)
                        .clickable {
                            onCloseClick.invoke()
                        },
                    colorFilter = ColorFilter.tint(color = MaterialTheme.colorScheme.onSurfaceVariant)
                )
                // The 8 dp padding keeps the text block apart from the icon and from the card's
                // edges.
                Column(modifier = Modifier.padding(8.dp)) {
                    TextBodySmall(
                        text = "Did you kow?",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // With maxLines set to 1, a long title stays on a single line at 18 sp while
                    // the body below keeps growing.
                    TextBodyLarge(
                        text = title,
                        fontSize = 18.sp,
                        modifier = Modifier
                            .wrapContentHeight()
                            .fillMaxWidth(),
                        maxLines = 1,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // Int.MAX_VALUE removes the line limit, so the body wraps onto as many lines
                    // as it needs and the card's height follows the text length.
                    TextBodyMedium(
                        text = text,
                        modifier = Modifier
                            .wrapContentHeight()
                            .fillMaxWidth(),
                        maxLines = Int.MAX_VALUE,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun DidYouKnowItemPreview() {
    // The long body text shows the wrapping, and the callbacks do nothing here.
    DidYouKnowItem(
        title = "Backup Pfad einstellen",
        text = "Dies ist ein langer, manchmal ein sehr langer Text, der eventuell auch umbricht...",
        onCloseClick = {},
        onClick = {},
    )
}
