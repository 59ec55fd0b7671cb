/*
 * Watches a view's layout changes and, only when the view's size changes, posts a SwitchRunnable
 * of kind 10 for the carousel layout manager, which runs later on the view's message queue.
 */
package unnamed;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselLayoutChangeListener implements View.OnLayoutChangeListener {
    public final CarouselLayoutManager layoutManager;

    public CarouselLayoutChangeListener(CarouselLayoutManager carouselLayoutManager) {
        this.layoutManager = carouselLayoutManager;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // Only width and height count: old bounds 0..100 and new bounds 10..110 both give a width
        // of 100, so a pure move posts nothing, while new bounds 0..120 post.
        if (i3 - i != i7 - i5 || i4 - i2 != i8 - i6) {
            view.post(new SwitchRunnable(this.layoutManager, (byte) 10));
        }
    }
}
