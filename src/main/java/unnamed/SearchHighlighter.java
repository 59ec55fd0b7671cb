package unnamed;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.lorleren.android.noteeverything.view.LinedEditText;

/**
 * Marks the matches of a find query, ignoring case. The note's body draws them itself
 * (LinedEditText's search pattern); other fields get a background colour span per match.
 */
public final class SearchHighlighter {
    private SearchHighlighter() {
    }

    public static void highlight(EditText view, String query) {
        Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        if (view instanceof LinedEditText) {
            ((LinedEditText) view).setSearchPattern(pattern);
            return;
        }
        Editable text = view.getText();
        if (text != null && !query.isEmpty()) {
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                text.setSpan(new MatchSpan(), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static void clearHighlights(EditText view) {
        if (view instanceof LinedEditText) {
            ((LinedEditText) view).setSearchPattern(null);
            return;
        }
        Editable text = view.getText();
        if (text != null) {
            for (MatchSpan span : text.getSpans(0, text.length(), MatchSpan.class)) {
                text.removeSpan(span);
            }
        }
    }

    /** The mark of one match, in the colour LinedEditText paints its matches. */
    public static final class MatchSpan extends BackgroundColorSpan {
        public MatchSpan() {
            super(0x6400FF00);
        }
    }
}
