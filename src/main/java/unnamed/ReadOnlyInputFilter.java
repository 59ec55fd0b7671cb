package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/** Keeps the text as it is: every edit is replaced by the text it would change. */
public final class ReadOnlyInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return dest.subSequence(dstart, dend);
    }
}
