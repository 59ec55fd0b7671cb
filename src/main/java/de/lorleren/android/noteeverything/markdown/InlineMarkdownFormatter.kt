/*
 * Keeps inline markdown spans on an EditText in step with its text. attach registers this watcher
 * and formats everything. After that, onTextChanged grows a dirty range across edits, and
 * afterTextChanged reformats only the whole lines it touches before clearing it. Each pass removes
 * the InlineMarkdownSpan objects in the range, then adds a style span over each token's content
 * and marker spans over its delimiters. detach unregisters the watcher and strips every such span.
 */
package de.lorleren.android.noteeverything.markdown

import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.Spanned
import android.text.TextWatcher
import android.widget.EditText

class InlineMarkdownFormatter(
    private val editText: EditText,
) : TextWatcher {
    /**
     * When true, markdown marker characters are shown with hidden marker
     * spans instead of dimmed ones, so only the styled content shows.
     * The underlying text is NOT modified.
     */
    var hideMarkers: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            // Reformats at once so existing markers switch kind. When detached, the new value
            // applies at the next attach.
            if (attached) formatAll()
        }

    private var attached = false
    private var dirtyStart = -1
    private var dirtyEnd = -1


    val isAttached: Boolean get() = attached

    fun attach() {
        if (attached) return
        editText.addTextChangedListener(this)
        attached = true
        formatAll()
    }

    fun detach() {
        if (attached) {
            editText.removeTextChangedListener(this)
            attached = false
        }
        val text = editText.text ?: return
        // Spans are stripped even if the watcher was not attached.
        text.getSpans(0, text.length, InlineMarkdownSpan::class.java).forEach(text::removeSpan)
    }

    fun formatAll() {
        val text = editText.text ?: return
        format(text, 0, text.length)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (dirtyStart < 0) {
            dirtyStart = start
            // Typing two characters at index 5 gives start 5 and count 2, so the range is 5 to 7.
            dirtyEnd = start + count
        } else {
            // Several notifications before one afterTextChanged merge into their union.
            dirtyStart = minOf(dirtyStart, start)
            dirtyEnd = maxOf(dirtyEnd, start + count)
        }
    }

    override fun afterTextChanged(s: Editable) {
        val start = dirtyStart
        val end = dirtyEnd
        dirtyStart = -1
        dirtyEnd = -1
        if (start < 0) return
        // Recorded offsets are not shifted by later changes in the same batch, so they are clamped
        // to the current text.
        format(s, start.coerceIn(0, s.length), end.coerceIn(0, s.length))
    }

    private fun format(text: Spannable, fromIndex: Int, toIndex: Int) {
        var rangeStart = InlineMarkdownParser.lineStart(text, fromIndex)
        var rangeEnd = InlineMarkdownParser.lineEnd(text, toIndex)
        // Existing spans can reach past the edited lines. Widening to their bounds, then out to
        // line edges, lets them be removed and rebuilt whole.
        text.getSpans(rangeStart, rangeEnd, InlineMarkdownSpan::class.java).forEach { span ->
            text.getSpanStart(span).takeIf { it >= 0 }?.let { rangeStart = minOf(rangeStart, it) }
            text.getSpanEnd(span).takeIf { it >= 0 }?.let { rangeEnd = maxOf(rangeEnd, it) }
        }
        rangeStart = InlineMarkdownParser.lineStart(text, rangeStart)
        rangeEnd = InlineMarkdownParser.lineEnd(text, rangeEnd)

        text.getSpans(rangeStart, rangeEnd, InlineMarkdownSpan::class.java).forEach(text::removeSpan)
        val markerColor = markerColor()
        InlineMarkdownParser.parse(text, rangeStart, rangeEnd).forEach { token ->
            val span = when (token.style) {
                InlineMarkdownParser.Style.BOLD -> InlineMarkdownStyleSpan(Typeface.BOLD)
                InlineMarkdownParser.Style.ITALIC -> InlineMarkdownStyleSpan(Typeface.ITALIC)
                InlineMarkdownParser.Style.STRIKETHROUGH -> InlineMarkdownStrikethroughSpan()
            }
            text.setSpan(span, token.contentStart, token.contentEnd, FLAGS)
            text.setSpan(markerSpan(markerColor), token.start, token.contentStart, FLAGS)
            text.setSpan(markerSpan(markerColor), token.contentEnd, token.end, FLAGS)
        }
    }

    private fun markerSpan(markerColor: Int): InlineMarkdownSpan {
        return if (hideMarkers) InlineMarkdownHiddenMarkerSpan()
        else InlineMarkdownMarkerSpan(markerColor)
    }

    private fun markerColor(): Int {
        val color = editText.currentTextColor
        // Keeps the text colour's RGB and scales its alpha by 102/255, so an opaque colour ends at
        // alpha 102.
        return Color.argb(
            Color.alpha(color) * MARKER_ALPHA / 255,
            Color.red(color),
            Color.green(color),
            Color.blue(color),
        )
    }

    companion object {
        private const val MARKER_ALPHA = 102
        /**
         * Exclusive on both ends, so text typed at a span's edge is not styled by it.
         */
        private const val FLAGS = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    }
}
