/*
 * Corner size given as a fraction of the shorter side of the bounds; equality and hash come from
 * the fraction alone.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class RelativePercentCornerSize implements CornerSize {
    public final float fraction;

    public RelativePercentCornerSize(float fraction) {
        this.fraction = fraction;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RelativePercentCornerSize)) {
            return false;
        }
        if (this.fraction == ((RelativePercentCornerSize) o).fraction) {
            return true;
        }
        return false;
    }

    @Override
    public final float getCornerSize(RectF rectF) {
        // Example: a fraction of 0.25 on a 200 by 100 rect gives 25.
        return Math.min(rectF.width(), rectF.height()) * this.fraction;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.fraction)});
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // The int cast truncates the percent, so a fraction of 0.125 passes 12 to formatPercent.
        return StringFormatter.formatPercent((int) (this.fraction * 100.0f), "%", builder);
    }
}
