/*
 * Span that replaces its text with an invisible, zero-width gap; getSize still copies the paint's
 * font metrics, so a line holding only this span keeps its usual height.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public final class PlaceholderSpan extends ReplacementSpan implements AnnotationSpan {
    @Override
    public final void draw(Canvas canvas,
            CharSequence text,
            int start,
            int end,
            float x,
            int top,
            int y,
            int bottom,
            Paint paint) {
        // The span takes no width and draws nothing.
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetrics) {
        // fontMetrics may be null when the caller wants only the width.
        if (fontMetrics != null) {
            paint.getFontMetricsInt(fontMetrics);
        }

        return 0;
    }
}
