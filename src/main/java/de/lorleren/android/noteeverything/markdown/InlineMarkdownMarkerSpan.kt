/*
 * Paints covered characters in the fixed colour it is given, which the formatter passes as its
 * dimmed text colour.
 */
package de.lorleren.android.noteeverything.markdown

import android.text.TextPaint
import android.text.style.CharacterStyle

class InlineMarkdownMarkerSpan(private val color: Int) : CharacterStyle(), InlineMarkdownSpan {
    override fun updateDrawState(tp: TextPaint) {
        tp.color = color
    }
}
