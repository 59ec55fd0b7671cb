/*
 * Chooses scroll feedback for a NestedScrollView once, at construction: an Api35ScrollFeedback on
 * API level 35 and later, otherwise a StubImpl.
 */
package unnamed;

import android.os.Build;

import androidx.core.widget.NestedScrollView;

public final class NestedScrollViewDelegate {
    public final ScrollFeedback delegate;

    public NestedScrollViewDelegate(NestedScrollView view) {
        if (Build.VERSION.SDK_INT >= 35) {
            delegate = new Api35ScrollFeedback(view);
        } else {
            delegate = new StubImpl((byte) 21);
        }
    }
}
