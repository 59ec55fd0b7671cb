/*
 * A span that changes text paint in one of two ways, chosen by mode. Mode 0 shifts the baseline by
 * amount times the font ascent, rounded up. Any other mode adds amount to the horizontal skew. The
 * same change is applied for drawing and for measuring.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class TextShiftSpan extends MetricAffectingSpan {
    public final byte mode;
    public final float amount;

    public TextShiftSpan(float amount, byte mode) {
        this.mode = mode;
        this.amount = amount;
    }

    @Override // android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint textPaint) {
        byte mode = this.mode;
        float amount = this.amount;
        switch (mode) {
            case 0:
                // Paint ascent is negative. With ascent -20 and amount 0.5, ceil(-10.0) adds -10
                // to the shift, and a product of -10.4 would also give -10.
                textPaint.baselineShift = ((int) ((float) Math.ceil(textPaint.ascent() * amount))) + textPaint.baselineShift;
                return;
            default:
                // The skew is added to the current value, so stacked spans accumulate.
                textPaint.setTextSkewX(textPaint.getTextSkewX() + amount);
                return;
        }
    }

    @Override // android.text.style.MetricAffectingSpan
    public final void updateMeasureState(TextPaint textPaint) {
        // Repeats the drawing change while measuring, so measured metrics match what is drawn.
        byte mode = this.mode;
        float amount = this.amount;
        switch (mode) {
            case 0:
                textPaint.baselineShift = ((int) ((float) Math.ceil(textPaint.ascent() * amount))) + textPaint.baselineShift;
                return;
            default:
                textPaint.setTextSkewX(textPaint.getTextSkewX() + amount);
                return;
        }
    }
}
