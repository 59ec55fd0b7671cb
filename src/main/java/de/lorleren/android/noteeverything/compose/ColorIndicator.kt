/*
 * Draws a thin colored vertical strip used as a marker, with a preview that shows a red strip.
 */
package de.lorleren.android.noteeverything.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun ColorIndicator(
    color: Color,
    modifier: Modifier = Modifier
) {
    // Clip comes before background, so the color is painted only inside the shape, whose end-side
    // corners are rounded by 5 dp, the strip's full width; fillMaxHeight takes the parent's
    // height.
    Box(
        modifier = modifier
            .width(5.dp)
            .fillMaxHeight()
            .clip(RoundedCornerShape(topEnd = 5.dp, bottomEnd = 5.dp))
            .background(color)
    )
}

@Preview
@Composable
fun ColorIndicatorPreview(
    color : Color = Color.Red
) {
    // The fixed 50 dp parent gives fillMaxHeight a bounded height to fill.
    Box(modifier = Modifier.height(50.dp)) {
        ColorIndicator(color)
    }
}
