/*
 * Estimates the height of a given number of text lines. It measures one-line and two-line sample
 * text in the resolved style once, then caches the first-line height and the per-line increment.
 * getLineBounds returns the incoming constraints with only the minimum height replaced by that
 * estimate.
 */
package unnamed;

public final class TextMeasureCache {
    public static TextMeasureCache instance;
    public final LayoutContext density;
    public float firstLineHeight;
    public final MeasureDensity fontLoader;
    public final FontResolver layoutDirection;
    public float lineHeightDelta;
    public final TextStyleSpec resolvedStyle;
    public final TextStyleSpec textStyle;

    public TextMeasureCache(LayoutContext density, TextStyleSpec textStyle, MeasureDensity fontLoader, FontResolver layoutDirection) {
        this.density = density;
        this.textStyle = textStyle;
        this.fontLoader = fontLoader;
        this.layoutDirection = layoutDirection;
        this.resolvedStyle = TextStyles.resolve(textStyle, density);
        // NaN marks both line metrics as not yet measured; the first getLineBounds call fills
        // them.
        this.lineHeightDelta = Float.NaN;
        this.firstLineHeight = Float.NaN;
    }

    public final long getLineBounds(int lines, long constraints) {
        int height;
        float first = this.firstLineHeight;
        float delta = this.lineHeightDelta;
        // Measures the sample text once as one line and once as two; the difference is the height
        // each extra line adds.
        if (Float.isNaN(first) || Float.isNaN(delta)) {
            String str = SampleText.ONE_LINE;
            float oneLine = Paragraphs.measure(str, this.resolvedStyle, ConstraintsFactory.create(0, 0, 15), this.fontLoader, this.layoutDirection, 1).height();
            float twoLines = Paragraphs.measure(SampleText.TWO_LINES, this.resolvedStyle, ConstraintsFactory.create(0, 0, 15), this.fontLoader, this.layoutDirection, 2).height();
            float extra = twoLines - oneLine;
            this.firstLineHeight = oneLine;
            this.lineHeightDelta = extra;
            delta = extra;
            first = oneLine;
        }
        // A single line keeps the incoming minimum height unchanged.
        if (lines == 1) {
            height = ConstraintValues.minHeight(constraints);
        } else {
            int round = Math.round(delta * (lines - 1) + first);
            height = round >= 0 ? round : 0;
            int maxHeight = ConstraintValues.maxHeight(constraints);
            if (height > maxHeight) {
                height = maxHeight;
            }
        }
        // Widths and the maximum height pass through unchanged.
        return ConstraintsFactory.of(ConstraintValues.minWidth(constraints), ConstraintValues.maxWidth(constraints), height, ConstraintValues.maxHeight(constraints));
    }
}
