/*
 * Wraps Material3 Text in three preset styles that differ mainly in default font size and theme
 * color. Each resolves a null fontSize or color to its own default at composition time, so callers
 * override only what they pass. Each style has a preview that renders it with sample text.
 */
package de.lorleren.android.noteeverything.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import de.lorleren.android.noteeverything.R

/**
 * Always ellipsizes overflow and shows one line unless maxLines is raised; a null color reads
 * colorOnSurface and a null size becomes 22sp.
 */
@Composable
fun TextBodyLarge(
    text: String,
    fontSize : TextUnit ?= null,
    modifier : Modifier = Modifier,
    maxLines : Int = 1,
    color: Color? = null
) {
    Text(
        text = text,
        modifier = modifier,
        color = color ?: colorResource(id = R.color.colorOnSurface),
        fontSize = fontSize ?: 22.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines
    )
}

@Composable
@Preview( "TextBodyLarge")
fun TextBodyLargePreview() {
    TextBodyLarge("Body Large Text")
}

/**
 * Unlike the large style, overflow is caller-chosen with a default of clipping, and lines are
 * unlimited; the fallbacks are colorOnSurfaceVariant and 14sp.
 */
@Composable
fun TextBodyMedium(
    text: String,
    fontSize : TextUnit ?= null,
    modifier : Modifier = Modifier,
    overflow : TextOverflow = TextOverflow.Clip,
    maxLines : Int = Int.MAX_VALUE,
    color: Color? = null
) {
    Text(
        text = text,
        modifier = modifier,
        color = color ?: colorResource(id = R.color.colorOnSurfaceVariant),
        fontSize = fontSize ?: 14.sp,
        overflow = overflow,
        maxLines = maxLines
    )
}

@Composable
@Preview("TextBodyMedium")
fun TextBodyMediumPreview() {
    TextBodyMedium("Body Medium Text")
}

/**
 * Shares the medium style's defaults except a 10sp fallback size.
 */
@Composable
fun TextBodySmall(
    text: String, fontSize : TextUnit ?= null, modifier : Modifier = Modifier,
    overflow : TextOverflow = TextOverflow.Clip,
    maxLines : Int = Int.MAX_VALUE,
    color: Color? = null
) {
    Text(
        text = text, modifier = modifier,
        color = color ?: colorResource(id = R.color.colorOnSurfaceVariant),
        fontSize = fontSize ?: 10.sp,
        overflow = overflow, maxLines = maxLines
    )
}

@Composable
@Preview("TextBodySmall")
fun TextBodySmallPreview() {
    TextBodySmall("Body Medium Text")
}
