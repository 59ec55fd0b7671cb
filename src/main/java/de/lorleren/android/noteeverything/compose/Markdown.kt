/*
 * Turns plain note text with a small markdown subset into a styled AnnotatedString. parseMarkdown
 * walks the text line by line, greying a leading bullet and rebuilding line breaks. It hands each
 * line's content to parseFormattedText, which collects link and bold matches, sorts them and
 * appends plain gaps and styled pieces in order. Each link is tagged with a URL string annotation.
 */
package de.lorleren.android.noteeverything.compose

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

fun parseMarkdown(text: String, primaryColor: Color): AnnotatedString {
    return buildAnnotatedString {
        val lines = text.split("\n")

        lines.forEachIndexed { index, line ->
            val bulletPrefix = "• "
            // Only the bullet glyph is grey; the rest of the line still gets link and bold
            // parsing.
            if (line.startsWith(bulletPrefix)) {
                withStyle(
                    style = SpanStyle(
                        color = Color(0xFF666666)
                    )
                ) {
                    append(bulletPrefix)
                }
                parseFormattedText(line.substring(bulletPrefix.length), primaryColor)
            } else {
                // A blank or whitespace-only line between others becomes one newline, so "a\n\nb"
                // stays "a\n\nb". At the first or last position it is dropped.
                if (line.trim().isEmpty()) {
                    if (index > 0 && index < lines.size - 1) {
                        append("\n")
                    }
                } else {
                    parseFormattedText(line, primaryColor)
                }
            }

            // Non-blank lines get their own break unless they are last.
            if (index < lines.size - 1 && line.trim().isNotEmpty()) {
                append("\n")
            }
        }
    }
}

private fun AnnotatedString.Builder.parseFormattedText(text: String, primaryColor: Color) {
    // Link text cannot contain ] and the first ) ends the target.
    val linkRegex = Regex("""\[([^\]]+)\]\(([^)]+)\)""")
    // Non-greedy, so "**a** and **b**" gives two matches, not one spanning both.
    val boldRegex = Regex("""\*\*(.*?)\*\*""")

    val formattings = mutableListOf<FormatRange>()

    // 1) Links sammeln
    linkRegex.findAll(text).forEach { match ->
        formattings.add(
            FormatRange(
                start = match.range.first,
                end = match.range.last + 1,
                type = FormatType.LINK,
                text = match.groupValues[1],
                url = match.groupValues[2]
            )
        )
    }

    // 2) Fett sammeln
    boldRegex.findAll(text).forEach { match ->
        val insideLink = formattings.any { link ->
            link.type == FormatType.LINK &&
                    match.range.first < link.end &&
                    match.range.last >= link.start
        }

        // Bold markers that overlap a link stay as literal characters.
        if (!insideLink) {
            formattings.add(
                FormatRange(
                    start = match.range.first,
                    end = match.range.last + 1,
                    type = FormatType.BOLD,
                    text = match.groupValues[1]
                )
            )
        }
    }

    // Link and bold ranges never overlap, so after sorting the cursor walk emits each character
    // once.
    formattings.sortBy { it.start }

    var currentPos = 0

    for (format in formattings) {
        if (format.start > currentPos) {
            append(text.substring(currentPos, format.start))
        }

        when (format.type) {
            FormatType.LINK -> {
                val url = format.url ?: ""
                // The annotation covers exactly the appended link text, which the click handler
                // looks up by offset.
                pushStringAnnotation(tag = "URL", annotation = url)
                withStyle(
                    style = SpanStyle(
                        color = primaryColor,
                        textDecoration = TextDecoration.Underline
                    )
                ) {
                    append(format.text)
                }
                pop()
            }

            FormatType.BOLD -> {
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(format.text)
                }
            }
        }

        // In "see [Docs](u)" the link spans 4 until 13, so "see " is appended first and the cursor
        // skips past the closing parenthesis.
        currentPos = format.end
    }

    // Appends the text after the last match, or the whole line if nothing matched.
    if (currentPos < text.length) {
        append(text.substring(currentPos))
    }
}
