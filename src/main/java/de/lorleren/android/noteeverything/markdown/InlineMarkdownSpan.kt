package de.lorleren.android.noteeverything.markdown

/** Marker interface for the spans added for inline markdown. */
interface InlineMarkdownSpan
