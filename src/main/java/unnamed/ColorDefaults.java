/*
 * Computes once, at class load, a default border pair: a mapped base color and that color at 0.4
 * alpha.
 */
package unnamed;

public abstract class ColorDefaults {
    public static final ColorPair defaultBorder;

    static {
        long color = ColorMapper.color(4282550004L);
        defaultBorder = new ColorPair(color, ColorAlpha.withAlpha(0.4f, color));
    }
}
