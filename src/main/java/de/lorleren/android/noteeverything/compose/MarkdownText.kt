/*
 * Shows note text with markdown styling via parseMarkdown and makes its links tappable. A tap
 * looks up a URL annotation at the tapped character and opens it with the platform URI handler.
 */
package de.lorleren.android.noteeverything.compose

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Composable
fun MarkdownText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    fontSize: TextUnit = 14.sp,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    linkColor: Color = MaterialTheme.colorScheme.secondary
) {
    val uriHandler = LocalUriHandler.current
    // Parsed again on every recomposition; linkColor only affects link spans.
    val annotatedText = parseMarkdown(text, linkColor)

    // The explicit color and fontSize replace those in style, and line height is fixed at 20sp
    // whatever the font size.
    val finalStyle = style.copy(
        color = color,
        fontSize = fontSize,
        lineHeight = 20.sp
    )

    // Taps on characters outside a link find no annotation and do nothing.
    ClickableText(
        text = annotatedText,
        modifier = modifier,
        style = finalStyle,
        overflow = overflow,
        maxLines = maxLines,
        onClick = { offsetPosition ->
            annotatedText.getStringAnnotations(
                tag = "URL",
                start = offsetPosition,
                end = offsetPosition
            ).firstOrNull()?.let { annotation ->
                uriHandler.openUri(annotation.item)
            }
        }
    )
}
