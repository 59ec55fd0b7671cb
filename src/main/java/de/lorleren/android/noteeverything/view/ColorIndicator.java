/*
 * Draws a color swatch as a rounded rectangle in its paint's color. setColor changes the color and
 * redraws.
 */
package de.lorleren.android.noteeverything.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorIndicator extends View {
    public final Paint paint = new Paint();
    public RectF bounds;

    public ColorIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Initial color until setColor is called.
        this.paint.setColor(-16711936);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // bounds is set only by onSizeChanged, so drawing relies on a size change having happened
        // first. The corner radius is right divided by 1.5: a 30 px wide view gets a radius of 20.
        float right = this.bounds.right;
        canvas.drawRoundRect(this.bounds, right / 1.5F, right / 1.5F, this.paint);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The rectangle runs from -width to width, so only its right half is on screen. The left
        // edge sits off-screen, and only the right corners show rounded.
        this.bounds = new RectF((float) (-width), 0.0F, (float) width, (float) height);
    }

    public void setColor(int color) {
        this.paint.setColor(color);
        this.invalidate();
    }

    public int getColor() {
        return this.paint.getColor();
    }
}
