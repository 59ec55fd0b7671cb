/*
 * Turns ExtEditText into a note editor that paints ruled lines under the text, highlights regex
 * search matches and can switch inline markdown formatting on and off. Search results live in the
 * parallel matchStarts/matchEnds arrays. updateMatches fills them in text order, and
 * findMatchIndex searches them by binary search on behalf of onDraw, updateSelectionHighlight and
 * the match accessors. While a pattern is set, setSearchPattern keeps the text watcher and scroll
 * listener registered, and the attach and detach callbacks keep the scroll listener in step with
 * the window. Text size, typeface, spacing, line color and pinch zoom come from shared
 * preferences, read in the constructor and in applyPreferences.
 */
package de.lorleren.android.noteeverything.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.markdown.InlineMarkdownFormatter;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;

import unnamed.NoteTextWatcher;
import unnamed.PreferenceNames;

public final class LinedEditText extends ExtEditText {
    /**
     * Stroke paint for the ruled lines, colored from resources and replaced by the user's color in
     * applyPreferences when a custom color is enabled.
     */
    public final Paint linePaint = new Paint();

    /**
     * Filled by getLineBounds(0, ...) in onDraw, and its left and right edges give the horizontal
     * extent of every ruled line.
     */
    public final Rect lineBounds = new Rect();

    public final Rect clipBounds = new Rect();

    /**
     * Y position of the next ruled line while onDraw walks down the canvas. It starts one pixel
     * below the first text line's baseline.
     */
    public int nextLineY;

    public boolean lineNotesEnabled;

    public final InlineMarkdownFormatter markdownWatcher;

    /**
     * True while the native selection color is hidden because the selection covers exactly one
     * search match. updateSelectionHighlight acts only when this value would change.
     */
    public boolean selectionHighlighted;

    /**
     * Highlight color saved before it is set to 0, and restored once the selection no longer sits
     * exactly on a match.
     */
    public int savedHighlightColor;

    /**
     * Makes sure setFallbackLineSpacing(false) is applied at most once per view.
     */
    public boolean fallbackSpacingSet;

    /**
     * Null means search highlighting is off, with matchCount 0 and no watcher or scroll listener
     * registered.
     */
    public Pattern searchPattern;

    public final Paint matchPaint;

    /**
     * Used only for the match whose start and end equal the current selection; matchPaint is used
     * for all others.
     */
    public final Paint selectedMatchPaint;

    /**
     * Reused for each match's outline in onDraw instead of allocating a path per match.
     */
    public final Path highlightPath;

    public final Rect visibleRect;

    /**
     * Number of valid entries in matchStarts and matchEnds; slots beyond it hold stale values.
     */
    public int matchCount;

    /**
     * Start offsets of non-empty matches in ascending order. Capacity starts at 16 and doubles
     * when full.
     */
    public int[] matchStarts = new int[16];

    /**
     * End offsets, index for index with matchStarts. They ascend too, because the matches found do
     * not overlap, and findMatchIndex depends on that.
     */
    public int[] matchEnds = new int[16];

    /**
     * Runs updateMatches when posted; updateMatches and onDetachedFromWindow remove any pending
     * post of it.
     */
    public final Runnable searchRunnable;

    public final NoteTextWatcher searchTextWatcher;

    public final ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * When set, refreshIfDirty rebuilds the matches before the count or an offset is read.
     */
    public boolean searchDirty;

    /**
     * Created only when the "pinch_to_textsize" preference is on (the default), otherwise null,
     * which onTouchEvent checks for.
     */
    public ScaleGestureDetector pinchDetector;

    /**
     * Set by the first onLayout. Before that, the scroll methods do nothing because there are no
     * line positions yet.
     */
    public boolean laidOut;

    public LinedEditText(final Context context, final AttributeSet attributes) {
        super(context, attributes, 0);

        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(this.getResources().getColor(R.color.default_node_line_color, null));

        this.markdownWatcher = new InlineMarkdownFormatter(this);
        this.matchPaint = new Paint();
        this.matchPaint.setColor(0x6400FF00);
        this.selectedMatchPaint = new Paint();
        this.selectedMatchPaint.setColor(0x96E65100);
        this.highlightPath = new Path();
        this.visibleRect = new Rect();
        this.searchRunnable = this::updateMatches;
        this.searchTextWatcher = new NoteTextWatcher(this, (byte) 0x03);
        // Scrolling shows other matches, which onDraw paints.
        this.scrollListener = this::invalidate;

        final SharedPreferences preferences = context.getSharedPreferences(
                PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);

        // Default of 18 used when the preference is missing or not a number. setTextSize(float)
        // reads it in scaled pixels.
        float textSize = 18;

        try {
            final String textSizeString = preferences.getString("text_size", "18");
            if (textSizeString != null) {
                textSize = Float.parseFloat(textSizeString);
            }
        } catch (final NumberFormatException exception) {
            // Standardwert verwenden und ignorieren
        }

        this.setTextSize(textSize);

        final String typefaceString = preferences.getString("typeface", "0");
        if (typefaceString != null) {
            // Values "0", "1" and "2" select sans-serif, serif and monospace; any other value
            // keeps the inherited typeface.
            switch (typefaceString) {
                case "0":
                    this.setTypeface(Typeface.SANS_SERIF);
                    break;
                case "1":
                    this.setTypeface(Typeface.SERIF);
                    break;
                case "2":
                    this.setTypeface(Typeface.MONOSPACE);
                    break;
            }
        }

        // Extra spacing in pixels added to each line, with the multiplier kept at 1.0.
        float lineSpacing = 0.0f;

        try {
            final String lineSpacingString = preferences.getString("line_spacing", "0");
            if (lineSpacingString != null) {
                lineSpacing = Float.parseFloat(lineSpacingString);
            }
        } catch (final NumberFormatException exception) {
            // Standardwert verwenden und ignorieren
        }

        this.setLineSpacing(lineSpacing, 1.0f);

        if (preferences.getBoolean("pinch_to_textsize", true)) {
            this.pinchDetector = new ScaleGestureDetector(
                    context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            // Multiplies the current pixel size by the gesture's factor on every
                            // scale event, so changes compound: 40 px with factor 1.1 becomes 44
                            // px. COMPLEX_UNIT_PX is needed because getTextSize returns pixels.
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * detector.getScaleFactor());
                            return true;
                        }
                    });
        }

        // Preferences übernehmen
        this.applyPreferences();
    }

    @Override
    public final void onReadOnlyChanged() {
        // Screen readers are told whether the text can be edited.
        this.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(android.view.View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setEditable(!readOnly);
            }
        });
    }

    /**
     * Erzwingt einen Scrolldurchlauf für die aktuelle Cursorposition, wenn diese
     * außerhalb des sichtbaren Bereichs liegt.
     */
    public final void scrollToSelection() {
        if (this.laidOut) {
            this.bringPointIntoView(this.getSelectionEnd());
        }
    }

    /**
     * Rebuilds stale matches first, so the count reflects the current text.
     */
    public final int getSearchMatchCount() {
        this.refreshIfDirty();
        return this.matchCount;
    }

    /**
     * Scrollt das übergebene Scrollview so, dass Curser sichtbar wird.
     *
     * @param scrollView Scrollview, das gescrollt wird, oder null, um die Methode scrollToSelection() zu verwenden.
     */
    public final void scrollToCursor(final ScrollView scrollView) {
        if (this.laidOut && (this.getLayout() != null)) {
            if (scrollView != null) {
                // Finds the bottom of the cursor's line and places it inside the scroll view's
                // child, assuming this view sits at the bottom of that child.
                final int line = this.getLayout().getLineForOffset(this.getSelectionEnd());
                final int baseline = this.getLayout().getLineBottom(line);
                final int ofy = scrollView.getScrollY();
                // Example: child height 2000, own height 1500 and line bottom 300 give 800. With
                // scrollY 1000 the line is above view and the view scrolls to 740. With scrollY
                // 200 and height 500, 800 exceeds 650, so it scrolls to 350.
                final int ofy_end = scrollView.getChildAt(0).getHeight() - this.getHeight() + baseline;
                final int height = scrollView.getHeight();

                if (ofy_end < ofy) {
                    scrollView.scrollTo(0, ofy_end - 60);
                }

                if (ofy_end > ofy + height - 50) {
                    scrollView.scrollTo(0, ofy_end - height + 50);
                }
            } else {
                this.scrollToSelection();
            }
        }
    }

    public final void refreshIfDirty() {
        if (this.searchDirty) {
            this.updateMatches();
        }
    }

    /**
     * Binärsuche: Gibt den ersten Index zurück, dessen Ende strikt nach offset liegt.
     * Gibt -1 zurück, wenn es keinen solchen Match gibt.
     *
     * @param offset Der Offset.
     *
     * @return Der Index oder -1.
     */
    public final int findMatchIndex(final int offset) {
        // Works only because matchEnds ascends. With ends [5, 12, 20], offset 12 returns 2 and
        // offset 20 returns -1.
        int low = 0;
        int high = this.matchCount;
        while (low < high) {
            final int mid = (low + high) >>> 1;
            if (this.matchEnds[mid] <= offset) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low < matchCount ? low : -1;
    }

    public final int getMatchEnd(final int index) {
        this.refreshIfDirty();
        // The index must be below getSearchMatchCount(); the arrays are not checked against
        // matchCount.
        return this.matchEnds[index];
    }

    public final int getMatchStart(final int index) {
        this.refreshIfDirty();
        return this.matchStarts[index];
    }

    public final void applyPreferences() {
        final SharedPreferences preferences = PreferenceNames.getPreferences(this.getContext());

        // The resource color set in the constructor stays unless the custom color option is on.
        if (preferences.getBoolean("custom_textbox_color", false)) {
            final int color = preferences.getInt("textbox_line_color", this.getResources()
                    .getColor(R.color.default_node_line_color, null));
            this.linePaint.setColor(color);
        }

        this.lineNotesEnabled = preferences.getBoolean("line_notes", true);

        // Only on API 28 and later. Turning fallback spacing off keeps every text line at the
        // font's own height, in step with the grid drawn at getLineHeight steps. Turning line
        // notes off later does not undo it.
        if (this.lineNotesEnabled && !this.fallbackSpacingSet) {
            if (Build.VERSION.SDK_INT >= 28) {
                this.setFallbackLineSpacing(false);
                this.fallbackSpacingSet = true;
            }
        }
    }

    public final void updateMatches() {
        // Drops a queued run of itself, because this call already does the work.
        this.removeCallbacks(this.searchRunnable);
        this.searchDirty = false;

        final Pattern pattern = this.searchPattern;
        final Editable text = this.getText();
        int count = 0;
        if ((pattern != null) && (text != null)) {
            final Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                final int start = matcher.start();
                final int end = matcher.end();
                // Empty matches are skipped, so a pattern that matches only empty strings yields a
                // count of 0.
                if (start == end) {
                    continue;
                }
                if (count == this.matchStarts.length) {
                    // Example: a 17th match finds both arrays full at 16, and they grow to 32.
                    final int newCapacity = count << 1;
                    this.matchStarts = Arrays.copyOf(this.matchStarts, newCapacity);
                    this.matchEnds = Arrays.copyOf(this.matchEnds, newCapacity);
                }
                this.matchStarts[count] = start;
                this.matchEnds[count] = end;
                count++;
            }
        }
        this.matchCount = count;
        // The match under the selection may have appeared or vanished, so the highlight state is
        // rechecked before the redraw.
        this.updateSelectionHighlight();
        this.invalidate();
    }

    /**
     * Schaltet die native Textauswahl aus, solange die Auswahl exakt auf einem
     * Suchtreffer liegt, und stellt sie danach wieder her.
     */
    public final void updateSelectionHighlight() {
        boolean onMatch = false;
        if (this.matchCount != 0) {
            final int selStart = this.getSelectionStart();
            // Example: with selection 10..15, a match 10..15 counts as on-match. A match 8..15 is
            // found for offset 10 but fails the start test.
            final int i = this.findMatchIndex(selStart);
            // getSelectionEnd() muss mit dem Treffer-Ende übereinstimmen:
            // nur eine Selektion über dem gesamten Treffer soll den Highlight ausblenden
            onMatch = (i >= 0) && (this.matchStarts[i] == selStart)
                    && (this.matchEnds[i] == this.getSelectionEnd());
        }
        // Returning early on no change keeps savedHighlightColor from being overwritten with 0
        // while the color is already hidden.
        if (onMatch == this.selectionHighlighted) {
            return;
        }
        this.selectionHighlighted = onMatch;
        if (onMatch) {
            this.savedHighlightColor = this.getHighlightColor();
            this.setHighlightColor(0);
        } else {
            this.setHighlightColor(this.savedHighlightColor);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while searching, matching what setSearchPattern adds and removes.
        if (this.searchPattern != null) {
            this.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        if (this.searchPattern != null) {
            this.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        }
        this.removeCallbacks(this.searchRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        if (this.matchCount != 0) {
            final Layout layout = this.getLayout();
            if (layout != null) {
                final Rect clip = this.visibleRect;
                if (this.getLocalVisibleRect(clip)) {
                    final int contentLen = this.length();
                    // Converts the visible clip from view coordinates to layout coordinates by
                    // adding the scroll offset and removing the top padding, clamped at 0.
                    int visualStartIndex = Math.max(clip.top + this.getScrollY()
                            - this.getExtendedPaddingTop(), 0);
                    int visualEndIndex = Math.max(clip.bottom + this.getScrollY()
                            - this.getExtendedPaddingTop(), 0);
                    // The character offsets where the first visible line starts and the last
                    // visible line ends limit which matches are painted.
                    final int firstLineToRenderIndex = layout.getLineStart(
                            layout.getLineForVertical(visualStartIndex));
                    final int lastLineToRenderIndex = layout.getLineEnd(
                            layout.getLineForVertical(visualEndIndex));

                    // Starts at the first match ending after the first visible offset. The loop
                    // stops at the first match starting at or past the last visible offset.
                    int i = this.findMatchIndex(firstLineToRenderIndex);
                    if (i >= 0) {
                        canvas.save();
                        // Layout paths are relative to the text area, so the canvas is shifted by
                        // the padding to line them up with the drawn text.
                        canvas.translate(this.getCompoundPaddingLeft(),
                                this.getExtendedPaddingTop());

                        // The two variables are reused to hold the selection bounds.
                        visualStartIndex = this.getSelectionStart();
                        visualEndIndex = this.getSelectionEnd();
                        while ((i < this.matchCount) && (this.matchStarts[i]
                                < lastLineToRenderIndex)) {
                            // Clamped to the current length, because the text may have shrunk
                            // since the matches were computed.
                            final int start = Math.min(this.matchStarts[i], contentLen);
                            final int end = Math.min(this.matchEnds[i], contentLen);
                            if (start < end) {
                                layout.getSelectionPath(start, end, this.highlightPath);
                                canvas.drawPath(this.highlightPath,
                                        (this.matchStarts[i] == visualStartIndex)
                                                && (this.matchEnds[i] == visualEndIndex)
                                                ? this.selectedMatchPaint : this.matchPaint);
                            }
                            i++;
                        }
                        canvas.restore();
                    }
                }
            }
        }

        if (this.lineNotesEnabled) {
            // Die erste Linie holt man sich durch Parameter 0
            this.nextLineY = this.getLineBounds(0, this.lineBounds) + 1;

            // Sichtbaren Zeichenbereich ermitteln
            canvas.getClipBounds(this.clipBounds);

            // Und jetzt zeichnen wir das Liniengitter mit Hilfe unseres Paint-Objektes
            while (this.nextLineY < this.clipBounds.bottom) {
                // Lines are drawn down to the clip bottom, so empty space below the last text line
                // is ruled too.
                canvas.drawLine(this.lineBounds.left, this.nextLineY, this.lineBounds.right,
                        this.nextLineY, this.linePaint);
                this.nextLineY += this.getLineHeight();
            }
        }

        // If the framework's text drawing throws, the frame is skipped and another draw is
        // requested.
        try {
            super.onDraw(canvas);
        } catch (final ArrayIndexOutOfBoundsException exception) {
            this.invalidate();
        }
    }

    @Override
    public final void onLayout(final boolean changed, final int left, final int top,
            final int right, final int bottom) {
        this.laidOut = true;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onSelectionChanged(final int selStart, final int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Redraws so selectedMatchPaint follows the selection onto or off a match.
        if (this.matchCount > 0) {
            this.invalidate();
        }
        this.updateSelectionHighlight();
        // Nächstes umgebendes ScrollView suchen
        ViewParent zaehler = this.getParent();
        ScrollView scrollView = null;

        // Walks up the parents to the nearest ScrollView. With none, no scrolling happens here.
        while (zaehler != null) {
            if (zaehler instanceof ScrollView) {
                scrollView = (ScrollView) zaehler;
                break;
            }
            zaehler = zaehler.getParent();
        }
        if (scrollView != null) {
            this.scrollToCursor(scrollView);
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        if ((event != null) && (this.pinchDetector != null)) {
            // The pinch detector sees every event before normal handling, so both can act on the
            // same gesture.
            this.pinchDetector.onTouchEvent(event);
        }
        try {
            // IndexOutOfBoundsException from the framework's touch handling is swallowed and the
            // event reported as consumed.
            return super.onTouchEvent(event);
        } catch (final IndexOutOfBoundsException exception) {
            // Fehler bei der Touch-Verarbeitung des Frameworks abfangen
            return true;
        }
    }

    /**
     * Schaltet den inline-Markdown-Watcher ein bzw. aus.
     *
     * @param enabled Ob Markdown innerhalb des Texts geparst werden soll.
     */
    public final void setInlineMarkdownEnabled(final boolean enabled) {
        final InlineMarkdownFormatter markdownWatcher = this.markdownWatcher;
        if (enabled) {
            // Read-only text hides the markers; attaching twice does nothing.
            markdownWatcher.setHideMarkers(this.readOnly);
            markdownWatcher.attach();
            return;
        }
        // Disabling removes every markdown span, even when the watcher was not attached.
        markdownWatcher.detach();
    }

    public final boolean isInlineMarkdownEnabled() {
        return this.markdownWatcher.isAttached();
    }

    /**
     * Wraps the selection in the style's marker, or unwraps it when the marker already surrounds
     * it.
     */
    public final void toggleInlineMarkdown(final char marker) {
        final Editable text = this.getText();
        final int start = Math.min(this.getSelectionStart(), this.getSelectionEnd());
        final int end = Math.max(this.getSelectionStart(), this.getSelectionEnd());
        // Does nothing without text, without a cursor or with an empty selection.
        if (text == null || start < 0 || start == end) {
            return;
        }
        // Example: in "a *bc* d" with "bc" selected (3..5), '*' sits at 2 and 5. Both are removed
        // and the selection becomes 2..4 over "bc".
        if (start > 0 && end < text.length() && text.charAt(start - 1) == marker && text.charAt(end) == marker) {
            // The end marker is removed first so the start offset stays valid for the second
            // delete.
            text.delete(end, end + 1);
            text.delete(start - 1, start);
            this.setSelection(start - 1, end - 1);
        } else {
            // Inserting at the end first leaves start unchanged. Both selection bounds then move
            // right by one for the marker inserted before them.
            text.insert(end, String.valueOf(marker));
            text.insert(start, String.valueOf(marker));
            this.setSelection(start + 1, end + 1);
        }
    }

    /**
     * Setzt oder entfernt das Highlight für Suchtreffer.
     *
     * @param pattern Das Suchmuster oder null, um das Highlight zu entfernen.
     */
    public final void setSearchPattern(final Pattern pattern) {
        // Listeners are registered only on a change between no pattern and a pattern, so swapping
        // one pattern for another keeps a single registration.
        final boolean hadPattern = this.searchPattern != null;
        this.searchPattern = pattern;

        final NoteTextWatcher textWatcher = this.searchTextWatcher;
        final ViewTreeObserver.OnScrollChangedListener scrollListener = this.scrollListener;
        if (pattern != null) {
            if (!hadPattern) {
                this.addTextChangedListener(textWatcher);
                if (this.isAttachedToWindow()) {
                    this.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                }
            }
        } else if (hadPattern) {
            this.removeTextChangedListener(textWatcher);
            if (this.isAttachedToWindow()) {
                this.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            }
        }
        // Always recomputes. A null pattern gives a count of 0 and clears all highlights.
        this.updateMatches();
    }
}
