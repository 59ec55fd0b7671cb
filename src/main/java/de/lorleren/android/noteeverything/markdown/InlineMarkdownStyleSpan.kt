package de.lorleren.android.noteeverything.markdown

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Bold/italic as a layout-affecting span, applied onto the paint's current typeface so the
 * font family is kept.
 */
class InlineMarkdownStyleSpan(private val style: Int) : MetricAffectingSpan(), InlineMarkdownSpan {
    /**
     * Measure and draw must use the same paint changes, or line widths disagree with what is
     * drawn.
     */
    override fun updateDrawState(tp: TextPaint) = apply(tp)
    override fun updateMeasureState(tp: TextPaint) = apply(tp)

    private fun apply(paint: Paint) {
        val typeface = paint.typeface ?: Typeface.DEFAULT
        // style holds Typeface style bits. OR keeps an outer bold when italic nests inside it.
        val combined = typeface.style or style
        val styled = Typeface.create(typeface, combined)
        // fake whatever the font cannot render natively (e.g. no bold weight in the family)
        val missing = combined and styled.style.inv()
        if (missing and Typeface.BOLD != 0) paint.isFakeBoldText = true
        if (missing and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
        paint.typeface = styled
    }
}
