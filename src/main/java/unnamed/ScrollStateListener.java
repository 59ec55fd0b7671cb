/*
 * Calls onScrollSettled once per scroll, when the list returns to idle after it has actually
 * moved.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollStateListener extends ScrollCallback {
    public final ScrollSettleListener listener;
    public boolean isScrolling;

    public ScrollStateListener(ScrollSettleListener listener) {
        this.listener = listener;
        this.isScrolling = false;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        // The flag is cleared first, so repeated idle reports don't fire the callback again.
        if (i == RecyclerView.SCROLL_STATE_IDLE && isScrolling) {
            isScrolling = false;
            listener.onScrollSettled();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i1) {
        // Callbacks with zero deltas don't count as movement, so an idle transition with nothing
        // else before it fires nothing.
        if (i != 0 || i1 != 0) {
            isScrolling = true;
        }
    }
}
