/*
 * Runs find and replace over a note editor whose views are held in the public fields. Each query
 * change reaches applyQuery. It clears and reapplies highlights on both the mirror and note views,
 * caches the note view's match count in matchCount, refreshes the buttons and selects the first
 * match. Navigation and replacement call refreshIfDirty, then read the note view's matchStarts and
 * matchEnds arrays and locate positions in them by binary search. They wrap around the ends of the
 * text when at least two matches exist. Replace-all asks for confirmation in a dialog before it
 * edits anything.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.lorleren.android.noteeverything.EditTextNote;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.view.ExtEditText;
import de.lorleren.android.noteeverything.view.LinedEditText;

/**
 * Find/replace bar of the note editor: highlights the query's matches, steps between them and
 * replaces one or all of them.
 */
public final class FindInNoteController implements TextWatcher, View.OnClickListener {

    /**
     * Serves as the Context for the confirmation dialog, its plural string and the input method
     * service.
     */
    public EditTextNote editor;
    /**
     * Receives the same highlights as noteEditText, but only noteEditText's matches drive
     * counting, selection and replacement.
     */
    public ExtEditText mirrorEditText;
    public LinedEditText noteEditText;
    public View searchBarContainer;
    public View searchBar;
    public TextView queryText;
    public TextView replaceText;
    public Button replaceButton;
    public Button replaceAllButton;
    public ImageButton nextButton;
    public ImageButton previousButton;

    /**
     * Queries shorter than this clear all highlights and set matchCount to zero; for example, with
     * a value of 3, typing "ab" shows no matches.
     */
    public int minQueryLength;
    /**
     * Cached copy of the note view's match count. Wrap-around in findMatch and findPrevious
     * happens only when it exceeds one, so it must be refreshed after any edit or query change.
     */
    public int matchCount;

    public boolean isVisible() {
        return searchBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Re-evaluates the search against the current query and text content, then updates the
     * buttons and the visibility of the search bar.
     */
    public void refreshSearch() {
        String query = queryText.getText().toString();
        // Old spans are removed from both views first, so highlights of an earlier query never
        // stay next to the new ones.
        SearchHighlighter.clearHighlights(mirrorEditText);
        SearchHighlighter.clearHighlights(noteEditText);
        if (query.length() >= minQueryLength) {
            SearchHighlighter.highlight(mirrorEditText, query);
            SearchHighlighter.highlight(noteEditText, query);
            matchCount = noteEditText.getSearchMatchCount();
        } else {
            matchCount = 0;
        }
        updateButtons();
        updateSearchBarVisibility();
    }

    /**
     * Hides the search bar when the note editor is read-only or disabled.
     */
    public void updateSearchBarVisibility() {
        // The bar container is shown only while the note view is enabled and its readOnly flag is
        // clear.
        boolean editable = !noteEditText.readOnly && noteEditText.isEnabled();
        searchBarContainer.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    public void updateButtons() {
        // Stepping needs at least two matches, because with one there is nowhere else to go, while
        // replacing needs only one. Disabled replace buttons are also dimmed to 40 percent
        // opacity.
        boolean hasMatches = matchCount > 0;
        boolean hasMultipleMatches = matchCount > 1;

        nextButton.setEnabled(hasMultipleMatches);
        nextButton.setFocusable(hasMultipleMatches);
        previousButton.setEnabled(hasMultipleMatches);
        previousButton.setFocusable(hasMultipleMatches);

        replaceButton.setEnabled(hasMatches);
        replaceButton.setAlpha(hasMatches ? 1.0f : 0.4f);
        replaceAllButton.setEnabled(hasMatches);
        replaceAllButton.setAlpha(hasMatches ? 1.0f : 0.4f);
    }

    /**
     * Selects the match at the cursor; when {@code start} is false and the cursor already sits at
     * a match start, the following match is selected instead. Wraps to the beginning of the text
     * when no match follows.
     */
    public void findMatch(boolean start, boolean setFocus) {
        final int cursorPos = noteEditText.getSelectionStart();
        String.valueOf(cursorPos);
        // The match arrays are brought up to date before findMatchIndex and the start and end
        // lookups read them.
        noteEditText.refreshIfDirty();
        int selectStart = -1;
        int selectEnd = -1;
        final int index = noteEditText.findMatchIndex(cursorPos);
        if (index >= 0) {
            // When start is false and the cursor sits exactly on a match start, that match counts
            // as already selected and the next one is taken.
            if (start || cursorPos != noteEditText.getMatchStart(index)) {
                selectStart = noteEditText.getMatchStart(index);
                selectEnd = noteEditText.getMatchEnd(index);
            } else if (index + 1 < noteEditText.getSearchMatchCount()) {
                selectStart = noteEditText.getMatchStart(index + 1);
                selectEnd = noteEditText.getMatchEnd(index + 1);
            }
            if (selectStart > -1) {
                noteEditText.setSelection(selectStart, selectEnd);
                noteEditText.requestFocus();
                noteEditText.scrollToSelection();
                // With setFocus false the selection is still shown, but focus returns to the query
                // field so typing continues there; applyQuery relies on this.
                if (!setFocus) {
                    queryText.requestFocus();
                }
            } else if (matchCount > 1) {
                noteEditText.setSelection(0);
                findMatch(true, setFocus);
            }
        }
    }

    public void findPrevious() {
        final int cursorPos = noteEditText.getSelectionStart();
        String.valueOf(cursorPos);
        int searchPos = cursorPos;
        // At position 0 nothing lies before the cursor, so the search starts from the end of the
        // text instead.
        if (searchPos == 0) {
            searchPos = noteEditText.length();
            noteEditText.setSelection(searchPos);
        }
        noteEditText.refreshIfDirty();
        // Binary search for the first match starting at or after the search position
        int lo = 0, hi = noteEditText.matchCount;
        // lo ends as the number of matches that start before searchPos. For example, starts 3, 10
        // and 20 with searchPos 15 give lo 2, so prevIdx 1 selects the match at 10. A selected
        // match starts at searchPos itself, so it is skipped and the one before it is taken.
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (noteEditText.matchStarts[mid] < searchPos) lo = mid + 1;
            else hi = mid;
        }
        int prevIdx = lo - 1;
        if (prevIdx >= 0) {
            int previousStart = noteEditText.getMatchStart(prevIdx);
            int previousEnd = noteEditText.getMatchEnd(prevIdx);
            String.valueOf(previousStart);
            noteEditText.setSelection(previousStart, previousEnd);
            noteEditText.scrollToSelection();
        } else {
            int length = noteEditText.getEditableText().length();
            // Wraps by moving the cursor to the end and searching again; checking that searchPos
            // is not already the length stops a second wrap from recursing forever.
            if (matchCount > 1 && searchPos != length) {
                noteEditText.setSelection(length);
                findPrevious();
            }
        }
    }

    @Override
    public void onClick(View v) {
        TextView replaceTextView = replaceText;
        if (v == nextButton) {
            noteEditText.requestFocus();
            findMatch(false, true);
            hideKeyboard();
        }
        if (v == previousButton) {
            noteEditText.requestFocus();
            findPrevious();
            hideKeyboard();
        }
        if (v == replaceButton) {
            noteEditText.requestFocus();
            int start = noteEditText.getSelectionStart();
            int end = noteEditText.getSelectionEnd();
            noteEditText.refreshIfDirty();
            int index = noteEditText.findMatchIndex(start);
            // Only a selection that covers exactly one match is replaced; any other selection just
            // moves to the first match at or after its start.
            if (index >= 0 && noteEditText.getMatchStart(index) == start && noteEditText.getMatchEnd(index) == end) {
                String replacement = replaceTextView.getText().toString();
                Editable content = noteEditText.getEditableText();
                content.replace(start, end, replacement);
                // The count is read again after the edit, since the replacement can remove matches
                // or create new ones.
                matchCount = noteEditText.getSearchMatchCount();
                updateButtons();
                // The search resumes after the inserted text, so a replacement that contains the
                // query is not matched again at once; for example, replacing "a" at 5 with "aa"
                // resumes at 7.
                int afterSelection = start + replacement.length();
                noteEditText.setSelection(afterSelection);
                selectMatchFrom(afterSelection);
            } else {
                selectMatchFrom(start);
            }
            hideKeyboard();
        }
        if (v == replaceAllButton) {
            final Context context = editor;
            // The count is refreshed before deciding whether to ask, and no dialog appears when it
            // is zero.
            matchCount = noteEditText.getSearchMatchCount();
            updateButtons();
            if (matchCount != 0) {
                final String replacement = replaceTextView.getText().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
                builder.setTitle(R.string.replace_all);
                // matchCount picks the plural form and is also the first format argument, followed
                // by the query and then the replacement.
                String message = context.getResources().getQuantityString(R.plurals.replace_all_confirm,
                        matchCount,
                        matchCount,
                        queryText.getText().toString(),
                        replacement);
                builder.setMessage(message);
                // Every match is replaced, from the last one back so the earlier positions hold.
                builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    Editable content = noteEditText.getEditableText();
                    // The text may have changed while the dialog was open, so the match arrays are
                    // refreshed before their positions are used.
                    noteEditText.refreshIfDirty();
                    for (int i = noteEditText.getSearchMatchCount() - 1; i >= 0; i--) {
                        content.replace(noteEditText.matchStarts[i], noteEditText.matchEnds[i], replacement);
                    }
                    // Afterwards the highlights, matchCount, buttons and bar visibility are all
                    // recomputed against the edited text.
                    refreshSearch();
                });
                // A null listener only dismisses the dialog, so nothing is replaced.
                builder.setNegativeButton(R.string.no, null);
                builder.show();
            }
            hideKeyboard();
        }
    }

    public void hideKeyboard() {
        ((InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The query is read from queryText itself rather than from the changed sequence passed in.
        applyQuery(queryText.getText().toString());
    }

    public void applyQuery(String query) {
        ExtEditText mirrorEditText = this.mirrorEditText;
        LinedEditText noteEditText = this.noteEditText;
        // A null or too short query resets everything and leaves the cursor at the start without
        // selecting a match.
        if (query == null || query.length() < minQueryLength) {
            SearchHighlighter.clearHighlights(mirrorEditText);
            SearchHighlighter.clearHighlights(noteEditText);
            matchCount = 0;
            updateButtons();
            noteEditText.setSelection(0);
            return;
        }
        SearchHighlighter.clearHighlights(mirrorEditText);
        SearchHighlighter.clearHighlights(noteEditText);
        SearchHighlighter.highlight(mirrorEditText, query);
        SearchHighlighter.highlight(noteEditText, query);
        matchCount = noteEditText.getSearchMatchCount();
        updateButtons();
        // The cursor moves to 0 first, so findMatch searches from the start of the text rather
        // than from the old cursor.
        noteEditText.setSelection(0);
        findMatch(true, false);
    }

    /**
     * Selects the first match starting at or after {@code from}, or the first match of the text
     * if there is none. Used by the replace flow to relocate the current match after the buffer
     * changed; no-op when there are no matches.
     */
    public void selectMatchFrom(int from) {
        LinedEditText noteEditText = this.noteEditText;
        int matchCount = noteEditText.getSearchMatchCount();
        // Returning early avoids selecting index 0 of an empty match array.
        if (matchCount == 0) return;
        noteEditText.refreshIfDirty();
        int pos = from, lo = 0, hi = noteEditText.matchCount;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (noteEditText.matchStarts[mid] < pos) lo = mid + 1;
            else hi = mid;
        }
        // A from past the last match start wraps to the first match; for example, starts 3 and 10
        // with from 12 give lo 2, so index 0 is selected.
        int index = lo < matchCount ? lo : 0;
        noteEditText.setSelection(noteEditText.getMatchStart(index), noteEditText.getMatchEnd(index));
        noteEditText.scrollToSelection();
    }
}
