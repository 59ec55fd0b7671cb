/*
 * Measures a string's width with an anti-aliased TextPaint and keeps the result; it measures only
 * while cacheValid is true, then stores the width and clears the flag.
 */
package unnamed;

import android.text.TextPaint;

import java.lang.ref.WeakReference;

public final class TextWidthMeasurer {
    public boolean cacheValid;
    public float textWidth;
    public TextStyleSpec style = null;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public final TextPaint paint = new TextPaint(1);
    /**
     * The weak reference does not keep the owner reachable.
     */
    public WeakReference ownerRef = new WeakReference(null);
    public final MeasureCallback measureCallback = new MeasureCallback(this, (byte) 1);

    public TextWidthMeasurer(TextOwner textOwner) {
        this.ownerRef = new WeakReference(textOwner);
        this.cacheValid = true;
    }

    public final float measureWidth(String str) {
        // After the first measurement every call returns the stored width, whatever string is
        // passed in.
        if (!this.cacheValid) {
            return this.textWidth;
        }
        TextPaint textPaint = this.paint;
        // A null string measures as 0.
        this.textWidth = str == null ? 0.0f : textPaint.measureText((CharSequence) str, 0, str.length());
        if (str != null) {
            // metrics are fetched but not stored
            textPaint.getFontMetrics();
        }
        this.cacheValid = false;
        return this.textWidth;
    }
}
