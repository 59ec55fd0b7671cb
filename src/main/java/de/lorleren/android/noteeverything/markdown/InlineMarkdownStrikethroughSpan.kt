/*
 * Draws the spanned text with a strike-through line by setting the flag on the paint used for
 * drawing.
 */
package de.lorleren.android.noteeverything.markdown

import android.text.TextPaint
import android.text.style.CharacterStyle

/**
 * As a plain CharacterStyle it changes only drawing, not text measurement or layout.
 */
class InlineMarkdownStrikethroughSpan : CharacterStyle(), InlineMarkdownSpan {
    override fun updateDrawState(tp: TextPaint) {
        tp.isStrikeThruText = true
    }
}
