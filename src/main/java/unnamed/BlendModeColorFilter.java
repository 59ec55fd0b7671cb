/*
 * Builds a platform ColorFilter from a long-packed color and an integer blend mode. On API 29 and
 * later it uses the blend-mode filter; before that it uses a PorterDuffColorFilter. Equality and
 * hashing use only the color and the blend mode, never the filter object.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;

public final class BlendModeColorFilter {

    public final ColorFilter colorFilter;
    public final long color;
    public final int blendMode;

    public BlendModeColorFilter(long color, int blendMode) {
        ColorFilter cf;

        // Both branches convert the color to ARGB in the same way; they differ only in how the
        // integer blend mode is mapped to a platform mode.
        if (Build.VERSION.SDK_INT >= 29) {
            BlendFilterApi29.init();
            cf = BlendFilterApi29.create(ColorMapper.toArgb(color), ColorStateListResolver.toBlendMode(blendMode));
        } else {
            cf = new PorterDuffColorFilter(ColorMapper.toArgb(color), ColorStateListResolver.toPorterDuffMode(blendMode));
        }

        this.color = color;
        this.colorFilter = cf;
        this.blendMode = blendMode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Two instances with equal color and blend mode are equal even though each holds its own
        // ColorFilter.
        if (!(other instanceof BlendModeColorFilter)) return false;

        BlendModeColorFilter that = (BlendModeColorFilter) other;
        int stable = ColorValues.stable;
        return ColorBits.equal(color, that.color) && blendMode == that.blendMode;
    }

    @Override
    public int hashCode() {
        int stable = ColorValues.stable;
        int result = Long.hashCode(color);
        result = 31 * result + Integer.hashCode(blendMode);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("BlendModeColorFilter(color=");
        StringHelpers.appendWithSuffix(color, ", blendMode=", builder);
        return builder.append((Object) BlendModes.nameOf(blendMode)).append(')').toString();
    }
}
