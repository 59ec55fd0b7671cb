/*
 * Keeps a TextView's input filters and transformation method in step with an enabled flag. When
 * enabled, getFilters ensures this helper's own EmojiInputFilter is present and wrapTransformation
 * wraps the current method in a PasswordTransformationWrapper. When disabled, getFilters strips
 * every EmojiInputFilter and wrapTransformation unwraps the wrapper. setEnabled stores the flag
 * and then reapplies both to the TextView, so the view reflects the new state at once.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class TextViewPasswordHelper extends TextViewHelper {
    /**
     * Starts enabled, so the wrapper and filter apply until setEnabled(false) is called.
     */
    public boolean enabled = true;
    public final EmojiInputFilter passwordFilter;
    public final TextView textView;

    public TextViewPasswordHelper(final TextView textView) {
        this.textView = textView;
        this.passwordFilter = new EmojiInputFilter(textView);
    }

    @Override // unnamed.TextViewHelper
    public final InputFilter[] getFilters(final InputFilter[] filters) {
        // The index is shared by both branches and starts at 0.
        int i = 0;
        // When disabled, every EmojiInputFilter is removed, not just this helper's. Example: [F1,
        // E, F2] gives matches {1: E} and returns [F1, F2].
        if (!this.enabled) {
            final SparseArray matches = new SparseArray(1);
            for (int index = 0; index < filters.length; index++) {
                final InputFilter inputFilter = filters[index];
                if (inputFilter instanceof EmojiInputFilter) {
                    matches.put(index, inputFilter);
                }
            }
            // With no matches the original array is returned unchanged.
            if (matches.size() == 0) {
                return filters;
            }
            final int length = filters.length;
            final InputFilter[] remaining = new InputFilter[filters.length - matches.size()];
            int next = 0;
            while (i < length) {
                if (matches.indexOfKey(i) < 0) {
                    remaining[next] = filters[i];
                    next++;
                }
                i++;
            }
            return remaining;
        }
        // When enabled, the own filter is appended only if not already present by identity; for
        // example [F1] becomes [F1, passwordFilter].
        final int count = filters.length;
        while (true) {
            if (i < count) {
                if (filters[i] == this.passwordFilter) {
                    return filters;
                }
                i++;
            } else {
                final InputFilter[] extended = new InputFilter[filters.length + 1];
                System.arraycopy(filters, 0, extended, 0, count);
                extended[count] = this.passwordFilter;
                return extended;
            }
        }
    }

    @Override // unnamed.TextViewHelper
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override // unnamed.TextViewHelper
    public final void onConfigureAllCaps(final boolean allCaps) {
        // Turning all caps off does nothing here; turning it on rewraps the transformation method.
        if (allCaps) {
            this.textView.setTransformationMethod(wrapTransformation(this.textView.getTransformationMethod()));
        }
    }

    @Override // unnamed.TextViewHelper
    public final void setEnabled(final boolean enabled) {
        // The flag must be set first, because both of the calls below read it.
        this.enabled = enabled;
        final TextView textView = this.textView;
        textView.setTransformationMethod(wrapTransformation(textView.getTransformationMethod()));
        final TextView textView2 = this.textView;
        textView2.setFilters(getFilters(textView2.getFilters()));
    }

    @Override // unnamed.TextViewHelper
    public final TransformationMethod wrapTransformation(final TransformationMethod transformationMethod) {
        // When disabled, the wrapper is peeled off to its delegate and any other method is
        // returned as is.
        if (!this.enabled) {
            return transformationMethod instanceof PasswordTransformationWrapper ? ((PasswordTransformationWrapper) transformationMethod).delegate : transformationMethod;
        }
        // A plain PasswordTransformationMethod or an existing wrapper is left alone, so the method
        // is never wrapped twice.
        if (!(transformationMethod instanceof PasswordTransformationWrapper)) {
            if (!(transformationMethod instanceof PasswordTransformationMethod)) {
                return new PasswordTransformationWrapper(transformationMethod);
            }
            return transformationMethod;
        }
        return transformationMethod;
    }
}
