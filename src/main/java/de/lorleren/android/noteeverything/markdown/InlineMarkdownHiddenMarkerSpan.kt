package de.lorleren.android.noteeverything.markdown

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * Hides marker characters: they take no room and draw nothing. The text itself is unchanged.
 */
class InlineMarkdownHiddenMarkerSpan : ReplacementSpan(), InlineMarkdownSpan {
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int = 0

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
    ) = Unit
}
