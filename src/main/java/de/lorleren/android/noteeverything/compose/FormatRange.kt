package de.lorleren.android.noteeverything.compose

/**
 * One link or bold span that parseMarkdown found in a line.
 */
internal data class FormatRange(
    val start: Int,
    val end: Int,
    val type: FormatType,
    val text: String,
    val url: String? = null
)

internal enum class FormatType { BOLD, LINK }
