/*
 * Shows a tappable announcement card with a diagonal gradient background, a white close icon and
 * the given text wrapped in white beside it. A tap on the card body calls onClick, while a tap on
 * the icon calls onCloseClick instead.
 */
package de.lorleren.android.noteeverything.ui.noteslist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.TextBodyMedium

@Composable
fun OfferAnnouncement(
    text: String,
    onCloseClick: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both colours are read from resources, and the gradient below uses index 0 as its start stop
    // and index 1 as its end stop.
    val gradientColors = listOf(
        colorResource(id = R.color.ne_dark),
        colorResource(id = R.color.pro_accent)
    )

    // With Offset.Infinite as the end, the gradient stretches to the bottom-right corner of
    // whatever area it draws, so it runs diagonally across the whole card.
    val gradient = Brush.linearGradient(
        colorStops = arrayOf(0.0f to gradientColors[0], 1.0f to gradientColors[1]),
        start = Offset(0.0f, 0.0f),
        end = Offset.Infinite
    )

    Card (modifier) {
        // The background and clickable come before the padding, so both the gradient and the tap
        // area also cover the 8 dp padding.
        Box(modifier = Modifier
            .background(gradient)
            .clickable { onClick() }
            .padding(8.dp),
            contentAlignment = Alignment.TopStart) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon's own clickable sits inside the clickable Box and takes the tap, so
                // closing does not also trigger onClick.
                Image(
                    modifier = Modifier
                        .height(24.dp)
                        .width(24.dp)
                        .clickable { onCloseClick() },
                    painter = painterResource(id = R.drawable.xmark),
                    contentDescription = "",
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(colorResource(id = R.color.white))
                )
                // An unlimited maxLines lets long text wrap without being cut off, and
                // fillMaxWidth gives the text the rest of the row.
                TextBodyMedium(
                    text = text,
                    modifier = Modifier
                        .wrapContentHeight()
                        .padding(16.dp)
                        .fillMaxWidth(),
                    maxLines = Int.MAX_VALUE,
                    color = colorResource(id = R.color.white)
                )
            }
        }
    }
}

@Preview
@Composable
fun OfferAnnouncementPreview() {
    // The two lambdas fill onCloseClick and onClick in that order, so both taps do nothing in the
    // preview.
    OfferAnnouncement("Dies ist ein langer Text, der eventuell auch umbricht...", {}, {})
}
