/*
 * Draws a strip of 20 equal segments showing progressValue within minValue to maxValue: filled
 * segments in one color and the rest in another. Each setter stores its value and recomputes
 * filledSegments, and onSizeChanged sets the segment width from the view width.
 */
package de.lorleren.android.noteeverything.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressStripView extends View {
    public int minValue = 0;

    public int maxValue = 0;

    public int progressValue = 0;

    public int filledSegments = 0;

    public float segmentWidth;

    public final Paint paint = new Paint();

    public ProgressStripView(final Context context, final AttributeSet attributes) {
        super(context, attributes);

        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(1);
    }

    public final void updateFilledSegments() {
        // Values are not clamped: progress 15 with range 0..10 gives 30, and all 20 segments draw
        // filled; progress below minValue gives none.
        if ((this.maxValue - this.minValue) == 0) {
            this.filledSegments = 20;
        } else {
            // progressValue is shifted by minValue and divided by the width of the range.
            // Example: progress 5, min 0, max 10 gives round(0.5 * 20) = 10 segments. An empty
            // range fills all 20.
            this.filledSegments = Math.round((float) (this.progressValue - this.minValue) /
                    (this.maxValue - this.minValue) * 20);
        }
        this.invalidate();
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public int getProgressValue() {
        return this.progressValue;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        this.paint.setColor(0xFF49A3FF);

        // The color switches at the first unfilled index and stays for the rest of the loop.
        for (int i = 0; i < 20; i++) {
            if (i >= this.filledSegments) {
                this.paint.setColor(0xFF122C75);
            }
            // Each segment keeps a 1 px gap on the left and is 2 px short on the right; with
            // segmentWidth 10, segment 3 spans 31 to 38.
            canvas.drawRect(i * this.segmentWidth + 1.0f, 0.0f,
                    (i * this.segmentWidth) + this.segmentWidth - 2.0f, this.getHeight(),
                    this.paint);
        }
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // w / 20 is integer division, so leftover pixels stay empty at the right; a width of 205
        // gives segments of 10.
        this.segmentWidth = w / 20;
    }

    public void setMaxValue(final int value) {
        this.maxValue = value;
        this.updateFilledSegments();
    }

    public void setMinValue(final int value) {
        this.minValue = value;
        this.updateFilledSegments();
    }

    public void setProgressValue(final int value) {
        this.progressValue = value;
        this.updateFilledSegments();
    }
}
