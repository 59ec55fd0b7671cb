/*
 * Builds the custom text-selection menus of an EditText, toggles inline markdown markers over a
 * selection, and marks wikilink words with spans. addActionModeCallbacks installs two ActionMode
 * callbacks, one for a bare caret and one for a selection. Each callback fills its menu on
 * creation through the private add…Menu helpers, which catch and log their own failures to
 * Crashlytics. The date, barcode and format items use orders above getMaxOrder, so they follow the
 * items already in the menu. The format items call toggleInlineMarkdown, which relies on
 * isWrappedOutside and isWrappedInside. addWikiLinks is separate from the menus, but its
 * WikiLinkSpans are what addOpenWikiLinkMenu looks for.
 */
package de.lorleren.android.noteeverything.extensions

import android.text.Editable
import android.text.Spannable
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.integration.BarcodeInsertable
import de.lorleren.android.noteeverything.integration.BarcodeIntegration
import de.lorleren.android.noteeverything.markdown.InlineMarkdownParser
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.DateFormatter
import de.lorleren.android.noteeverything.util.WikiLinkSpan
import de.lorleren.android.noteeverything.view.LinedEditText
import java.util.Date
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min

/**
 * Add an "Open Wikilink" menu item to the menu when the selection touches a wikilink.
 */
private fun addOpenWikiLinkMenu (text: EditText, menu: Menu) {
    // Collects the WikiLinkSpans that overlap the current selection, or that touch the caret when
    // nothing is selected.
    val wiki = text.text.getSpans(
        text.selectionStart,
        text.selectionEnd,
        WikiLinkSpan::class.java
    )

    if (wiki.isNotEmpty()) {
        try {
            val title = text.context.getString(R.string.open_link)
            menu.add(Menu.NONE, R.string.open_link, Menu.NONE, title)
                .setIcon(R.drawable.icon)
                .setOnMenuItemClickListener {
                    // When the selection touches several links, only the first span returned is
                    // opened.
                    wiki[0].onClick(text)
                    return@setOnMenuItemClickListener true
                }
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        } catch (e: Exception) {
            CrashlyticsHelper.getInstance().logNonFatal(e)
        }
    }
}

/**
 * Add 'insert date', 'insert time' and 'insert date time' buttons to the menu.
 */
private fun addInsertDateTimeMenus (text: EditText, menu: Menu) {
    // Counting up from the highest existing order puts the three items at max+1, max+2 and max+3,
    // after the items already present.
    var order = menu.getMaxOrder()
    val formatter = DateFormatter(text.context)

    try {
        val title = text.context.getString(R.string.insert_date)
        menu.add(Menu.NONE, R.string.insert_date, ++order, title)
            .setOnMenuItemClickListener {
                // The value replaces the selected text, or is inserted at the caret when start
                // equals end. The trailing space separates it from whatever is typed next.
                val value = formatter.formatShortDate(Date()) + " "
                // min/max normalise a backwards selection, where selectionStart is greater than
                // selectionEnd.
                val start = min(text.selectionStart, text.selectionEnd)
                val end = max(text.selectionStart, text.selectionEnd)
                try {
                    // A failing replace is dropped without logging, and the click still counts as
                    // handled.
                    text.text.replace(start, end, value)
                } catch (ignored: Exception) {
                }
                return@setOnMenuItemClickListener true
            }
    } catch (e: Exception) {
        CrashlyticsHelper.getInstance().logNonFatal(e)
    }

    try {
        val title = text.context.getString(R.string.insert_time)
        menu.add(Menu.NONE, R.string.insert_time, ++order, title)
            .setOnMenuItemClickListener {
                val value = formatter.formatTime(Date()) + " "
                val start = min(text.selectionStart, text.selectionEnd)
                val end = max(text.selectionStart, text.selectionEnd)
                try {
                    text.text.replace(start, end, value)
                } catch (ignored: Exception) {
                }
                return@setOnMenuItemClickListener true
            }
    } catch (e: Exception) {
        CrashlyticsHelper.getInstance().logNonFatal(e)
    }

    try {
        val title = text.context.getString(R.string.insert_date_time)
        menu.add(Menu.NONE, R.string.insert_date_time, ++order, title)
            .setOnMenuItemClickListener {
                val value = formatter.formatShortDateTime(Date()) + " "
                val start = min(text.selectionStart, text.selectionEnd)
                val end = max(text.selectionStart, text.selectionEnd)
                try {
                    text.text.replace(start, end, value)
                } catch (ignored: Exception) {
                }
                return@setOnMenuItemClickListener true
            }
    } catch (e: Exception) {
        CrashlyticsHelper.getInstance().logNonFatal(e)
    }

}

/**
 * Add an 'insert barcode' button to the menu.
 */
private fun addInsertBarcodeMenu (text: EditText, menu: Menu) {
    // The item is offered only when a listener is already set at menu creation. The callback reads
    // the listener again with ?. because it may have been cleared by the time a scan result
    // arrives.
    if (text is BarcodeInsertable && text.barcodeInsertedListener != null) {
        try {
            val title = text.context.getString(R.string.insert_barcode)
            menu.add(Menu.NONE, R.string.insert_barcode, menu.getMaxOrder() + 1, title)
                .setOnMenuItemClickListener {
                    val integration = BarcodeIntegration(text.context)
                    // The scan result comes back later through this callback, not as a return
                    // value.
                    integration.scanBarcode { barcode ->
                        text.barcodeInsertedListener?.onBarcodeScanned(barcode)
                    }
                    return@setOnMenuItemClickListener true
                }
        } catch (e: Exception) {
            CrashlyticsHelper.getInstance().logNonFatal(e)
        }
    }
}

/**
 * Add inline markdown toggle buttons to the menu, shown only when using LinedEditText.
 * Buttons toggle the selected style on and off.
 */
private fun addFormatMenus (text: EditText, menu: Menu) {
    // Format items appear only on a LinedEditText that has inline markdown enabled and is not
    // read-only.
    if (text is LinedEditText && text.isInlineMarkdownEnabled && !text.isReadOnly) {
        // A non-empty selection is required, because toggleInlineMarkdown returns without change
        // on an empty one.
        if (text.selectionStart != text.selectionEnd) {
            val items = arrayOf(
                Pair(R.string.format_bold, InlineMarkdownParser.Style.BOLD),
                Pair(R.string.format_italic, InlineMarkdownParser.Style.ITALIC),
                Pair(R.string.format_strikethrough, InlineMarkdownParser.Style.STRIKETHROUGH),
            )
            var order = menu.getMaxOrder()
            // Each style gets the next order. A failure while adding one item is logged, and the
            // loop goes on with the rest.
            for ((resId, style) in items) {
                order++
                try {
                    val title = text.context.getString(resId)
                    menu.add(Menu.NONE, resId, order, title)
                        .setOnMenuItemClickListener {
                            try {
                                text.toggleInlineMarkdown(style.marker)
                            } catch (e: Exception) {
                                CrashlyticsHelper.getInstance().logNonFatal(e)
                            }
                            return@setOnMenuItemClickListener true
                        }
                } catch (e: Exception) {
                    CrashlyticsHelper.getInstance().logNonFatal(e)
                }
            }
        }
    }
}

/**
 * Adds insertion and selection action mode callbacks with custom menu items to the given EditText
 */
fun EditText.addActionModeCallbacks () {
    // The caret-only menu offers no format items, since there is no selection to format.
    this.customInsertionActionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            if (menu != null) {
                addOpenWikiLinkMenu(this@addActionModeCallbacks, menu)
                addInsertDateTimeMenus(this@addActionModeCallbacks, menu)
                addInsertBarcodeMenu(this@addActionModeCallbacks, menu)
            }
            // Returning true lets the action mode start. Prepare returns false because the menu is
            // unchanged, and clicks return false because each item has its own click listener.
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
        }
    }

    this.customSelectionActionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            if (menu != null) {
                addOpenWikiLinkMenu(this@addActionModeCallbacks, menu)
                // Format items are added right after the wikilink item, so they come before the
                // date and barcode items.
                addFormatMenus(this@addActionModeCallbacks, menu)
                addInsertDateTimeMenus(this@addActionModeCallbacks, menu)
                addInsertBarcodeMenu(this@addActionModeCallbacks, menu)
            }
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
        }
    }
}

/**
 * Toggles inline markdown for each line in the current selection.
 * If all selected lines are already wrapped with the marker, markers are removed.
 * Otherwise markers are added to all lines that aren't wrapped yet. Trailing and
 * leading whitespace are left outside the markers.
 */
fun EditText.toggleInlineMarkdown(marker: Char) {
    // A null text, no selection (start below 0) or an empty selection all leave the text
    // unchanged.
    val editable = text ?: return
    val selStart = minOf(selectionStart, selectionEnd)
    val selEnd = maxOf(selectionStart, selectionEnd)
    if (selStart < 0 || selStart == selEnd) return

    var newSelStart = selStart
    var newSelEnd = selEnd

    // Records each line's whitespace-trimmed content range and whether markers already wrap it.
    data class LineInfo(val start: Int, val end: Int, val wrapped: Boolean)

    val lines = mutableListOf<LineInfo>()
    var pos = selStart
    while (pos < selEnd) {
        // A line ends at the next newline or at the selection end, whichever comes first. For
        // "ab\ncd" selected 0..5, the lines are 0..2 and 3..5.
        var lineEnd = editable.indexOf('\n', pos)
        if (lineEnd < 0 || lineEnd > selEnd) lineEnd = selEnd

        var contentStart = pos
        // Trimming keeps leading and trailing whitespace outside the markers. Lines that hold only
        // whitespace produce no entry.
        while (contentStart < lineEnd && editable[contentStart].isWhitespace()) contentStart++
        var contentEnd = lineEnd
        while (contentEnd > contentStart && editable[contentEnd - 1].isWhitespace()) contentEnd--

        if (contentStart < contentEnd) {
            // A line counts as wrapped if the markers sit just outside the trimmed content, or if
            // its first and last characters are markers.
            val wrapped = isWrappedOutside(editable, marker, contentStart, contentEnd) ||
                isWrappedInside(editable, marker, contentStart, contentEnd)
            lines.add(LineInfo(contentStart, contentEnd, wrapped))
        }
        // Steps past the newline to the next line.
        pos = lineEnd + 1
    }

    if (lines.isEmpty()) return

    val allWrapped = lines.all { it.wrapped }
    var deltaBefore = 0

    // Editing from the last line backwards keeps the recorded offsets of earlier lines valid.
    // Within a line, the end is edited before the start for the same reason.
    for (i in lines.indices.reversed()) {
        val line = lines[i]
        val isFirst = i == 0
        val isLast = i == lines.size - 1

        if (allWrapped) {
            when {
                // The markers sit just outside the content, so the content shifts left by one. The
                // new selection becomes start-1 .. end-1.
                isWrappedOutside(editable, marker, line.start, line.end) -> {
                    editable.delete(line.end, line.end + 1)
                    editable.delete(line.start - 1, line.start)
                    if (isFirst) newSelStart = line.start - 1
                    if (isLast) newSelEnd = line.end - 1
                }
                else -> {
                    // The markers are the content's first and last characters. Removing them keeps
                    // start, and the end moves back by two.
                    editable.delete(line.end - 1, line.end)
                    editable.delete(line.start, line.start + 1)
                    if (isFirst) newSelStart = line.start
                    if (isLast) newSelEnd = line.end - 2
                }
            }
            // newSelEnd is computed from the last line before the earlier lines are edited.
            // deltaBefore collects the length changes of those earlier lines so the end can be
            // shifted afterwards.
            if (!isLast) deltaBefore -= 2
        } else {
            if (isWrappedOutside(editable, marker, line.start, line.end) ||
                isWrappedInside(editable, marker, line.start, line.end)
            ) {
                if (isFirst) newSelStart = line.start
                if (isLast) newSelEnd = line.end
            } else {
                editable.insert(line.end, marker.toString())
                editable.insert(line.start, marker.toString())
                if (isFirst) newSelStart = line.start + 1
                if (isLast) newSelEnd = line.end + 1
                if (!isLast) deltaBefore += 2
            }
        }
    }

    // Clamping keeps both ends inside the edited text.
    setSelection(
        newSelStart.coerceIn(0, editable.length),
        (newSelEnd + deltaBefore).coerceIn(0, editable.length)
    )
}

/**
 * The bounds checks stop the reads at start-1 and end from going past either end of the text.
 */
private fun isWrappedOutside(editable: Editable, marker: Char, start: Int, end: Int): Boolean =
    start > 0 && end < editable.length && editable[start - 1] == marker && editable[end] == marker

/**
 * At least three characters are needed, so a lone "**" is not treated as a wrapped empty span,
 * while "*a*" is.
 */
private fun isWrappedInside(editable: Editable, marker: Char, start: Int, end: Int): Boolean =
    end - start > 2 && editable[start] == marker && editable[end - 1] == marker

/**
 * Returns the maximum 'order' attribute of the given Menu
 */
fun Menu.getMaxOrder (): Int {
    // Starting at 0 makes an empty menu return 0.
    var order = 0
    for (i in 0 until this.size()) {
        order = max(order, this.getItem(i).order)
    }
    return order
}

/**
 * Scan the text of this EditText for wikilinks and mark them with WikiLinkSpan.
 * Returns true if at least one link was added.
 */
fun EditText.addWikiLinks (currentFolder: String) : Boolean {
    val editText = this
    val spannable =
        editText.text as Spannable
    val spans = spannable.getSpans(
        0, spannable.length,
        WikiLinkSpan::class.java
    )

    // All existing WikiLinkSpans are removed first, so words that no longer match lose their link.
    for (old_span in spans) {
        spannable.removeSpan(old_span)
    }

    // Matches whole words of leading capitals, then lowercase letters or digits, then a capital
    // and more letters or digits. "WikiLink" matches, while "HTML" and "Wiki" do not.
    val pattern = Pattern.compile("\\b[A-Z]+[a-z0-9]+[A-Z][A-Za-z0-9]+\\b")
    val matcher = pattern.matcher(spannable)
    var linkAdded = false
    while (matcher.find()) {
        val start = matcher.start()
        val end = matcher.end()
        val text = matcher.group(0)
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the word outside the span.
        spannable.setSpan(
            WikiLinkSpan(text, currentFolder),
            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        linkAdded = true
    }
    return linkAdded
}
