package de.lorleren.android.noteeverything.compose

/**
 * Private to this file, so only code here can create ranges.
 */
private data class FormatRange(
    val start: Int,
    val end: Int,
    val type: FormatType,
    val text: String,
    val url: String? = null
)

private enum class FormatType { BOLD, LINK }
