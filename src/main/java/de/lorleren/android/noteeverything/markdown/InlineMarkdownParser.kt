package de.lorleren.android.noteeverything.markdown

/**
 * Minimal inline markdown for note editing: `*bold*`, `_italic_`, and `~strikethrough~` spans.
 * Pure (no Android imports).
 *
 * Matching rules:
 *  - a style marker opens only when it is not preceded by the same char or a letter/digit and is
 *    followed by a non-whitespace char other than itself, and closes only when it is not preceded
 *    by whitespace or the same char and not followed by the same char or a letter/digit;
 *  - markers inside bare URLs are left alone (underscore-heavy links stay readable);
 *  - parsing is line-scoped, so unterminated markers never swallow the rest of the note.
 */
object InlineMarkdownParser {

    /**
     * Each marker char also acts as its style's key: styleOf and findClose compare text against
     * it.
     */
    enum class Style(val marker: Char) {
        BOLD('*'), ITALIC('_'), STRIKETHROUGH('~')
    }

    /**
     * start is the opening marker and end is exclusive, so the closing marker sits at end - 1.
     */
    data class Token(val style: Style, val start: Int, val end: Int) {
        val contentStart: Int get() = start + 1
        val contentEnd: Int get() = end - 1
    }

    /** Marker-free slice of text carrying the styles that apply to it. */
    data class Run(val text: String, val styles: Set<Style>)

    private val URL_PREFIXES = arrayOf("http://", "https://", "www.")

    /**
     * from and to are widened to whole lines, so a token is never cut at the range edge. For
     * "ab\ncd" with from = 4, parsing starts at 3.
     */
    fun parse(text: CharSequence, from: Int = 0, to: Int = text.length): List<Token> {
        val out = ArrayList<Token>()
        if (text.isEmpty()) return out
        val rangeStart = lineStart(text, from.coerceIn(0, text.length))
        val rangeEnd = lineEnd(text, to.coerceIn(0, text.length))
        var lineStart = rangeStart
        /**
         * <= so that an empty last line, or a rangeEnd at a line break, is still visited.
         */
        while (lineStart <= rangeEnd) {
            val lineEnd = lineEnd(text, lineStart)
            parseRange(text, lineStart, lineEnd, out)
            lineStart = lineEnd + 1 // skip the line break
        }
        return out
    }

    /** The text with all matched markers removed. */
    fun strip(text: CharSequence): String {
        val tokens = parse(text)
        // No tokens means nothing to remove, so the run split is skipped.
        if (tokens.isEmpty()) return text.toString()
        return buildString(text.length) {
            toRuns(text, tokens).forEach { append(it.text) }
        }
    }

    /** Splits the text into styled runs with the markers removed. */
    fun toRuns(text: CharSequence): List<Run> = toRuns(text, parse(text))

    private fun toRuns(text: CharSequence, tokens: List<Token>): List<Run> {
        // Each token drops its two marker chars; the style applies to the chars in between.
        // Style depth changes are aggregated per position, so a single sweep builds the runs.
        val removed = BooleanArray(text.length)
        // Keyed by position: opens at contentStart, closes at contentEnd. Two tokens meeting at
        // one index share one delta array.
        val deltaAt = HashMap<Int, IntArray>()
        tokens.forEach { token ->
            removed[token.start] = true
            removed[token.end - 1] = true
            // A style can be active more than once when the same marker nests. Counting depth
            // keeps it on until the outermost span closes.
            val open = deltaAt.getOrPut(token.contentStart) { IntArray(Style.entries.size) }
            open[token.style.ordinal]++
            val close = deltaAt.getOrPut(token.contentEnd) { IntArray(Style.entries.size) }
            close[token.style.ordinal]--
        }
        val out = ArrayList<Run>()
        val depth = IntArray(Style.entries.size)
        var current: Set<Style> = emptySet()
        val buffer = StringBuilder()
        fun flush() {
            if (buffer.isNotEmpty()) {
                out.add(Run(buffer.toString(), current))
                buffer.setLength(0)
            }
        }
        for (i in 0 until text.length) {
            deltaAt[i]?.let { deltas ->
                deltas.forEachIndexed { ordinal, count -> depth[ordinal] += count }
                val next = Style.entries.filter { style -> depth[style.ordinal] > 0 }.toSet()
                // A run is only cut when the active set really changes, not at every delta.
                if (next != current) {
                    flush()
                    current = next
                }
            }
            // Marker chars are dropped but still sit inside the run being built.
            if (!removed[i]) buffer.append(text[i])
        }
        flush()
        return out
    }

    private fun parseRange(text: CharSequence, start: Int, end: Int, out: MutableList<Token>) {
        var i = start
        while (i < end) {
            // URLs are skipped whole, so no marker inside them can open.
            val urlEnd = urlEnd(text, i, end)
            if (urlEnd > i) {
                i = urlEnd
                continue
            }
            val style = styleOf(text[i])
            if (style == null || !canOpen(text, i, end)) {
                i++
                continue
            }
            val close = findClose(text, i, end)
            if (close < 0) {
                i++
                continue
            }
            out.add(Token(style, i, close + 1))
            // Only the content between the markers is parsed again, so other styles nest inside.
            // The token is added first, so outer tokens come before inner ones.
            parseRange(text, i + 1, close, out)
            i = close + 1
        }
    }

    private fun canOpen(text: CharSequence, i: Int, end: Int): Boolean {
        val marker = text[i]
        if (i > 0) {
            val before = text[i - 1]
            if (before == marker || before.isLetterOrDigit()) return false
        }
        // There must be at least one char after the marker inside the line.
        if (i + 1 >= end) return false
        val after = text[i + 1]
        return after != marker && !after.isWhitespace()
    }

    private fun findClose(text: CharSequence, openIndex: Int, end: Int): Int {
        val marker = text[openIndex]
        // Starts two past the opener: the char right after it is the first content char and can't
        // close.
        var i = openIndex + 2
        while (i < end) {
            val urlEnd = urlEnd(text, i, end)
            if (urlEnd > i) {
                i = urlEnd
                continue
            }
            if (text[i] == marker) {
                val before = text[i - 1]
                val after = if (i + 1 < text.length) text[i + 1] else null
                if (!before.isWhitespace() && before != marker &&
                    (after == null || (after != marker && !after.isLetterOrDigit()))
                ) return i
            }
            i++
        }
        return -1
    }

    private fun urlEnd(text: CharSequence, i: Int, end: Int): Int {
        val c = text[i]
        if ((c == 'h' || c == 'H' || c == 'w' || c == 'W') && (i <= 0 || !text[i - 1].isLetterOrDigit())) {
            URL_PREFIXES.forEach { prefix ->
                if (regionMatches(text, i, prefix)) {
                    var j = i + prefix.length
                    // The URL runs to the next whitespace or the line end.
                    while (j < end && !text[j].isWhitespace()) j++
                    return j
                }
            }
        }
        // Returning i means no URL starts here.
        return i
    }

    private fun regionMatches(text: CharSequence, offset: Int, prefix: String): Boolean {
        if (offset + prefix.length > text.length) return false
        for (n in prefix.indices) {
            // Only the text char is lowercased, so URL_PREFIXES must stay lowercase.
            if (text[offset + n].lowercaseChar() != prefix[n]) return false
        }
        return true
    }

    private fun styleOf(c: Char): Style? = when (c) {
        '*' -> Style.BOLD
        '_' -> Style.ITALIC
        '~' -> Style.STRIKETHROUGH
        else -> null
    }

    /**
     * Index just after the previous '\n', or 0.
     */
    fun lineStart(text: CharSequence, pos: Int): Int {
        var i = pos.coerceAtMost(text.length)
        while (i > 0 && text[i - 1] != '\n') i--
        return i
    }

    /**
     * Index of the next '\n', or text.length.
     */
    fun lineEnd(text: CharSequence, pos: Int): Int {
        var i = pos.coerceAtLeast(0)
        while (i < text.length && text[i] != '\n') i++
        return i
    }
}
