/*
 * Builds fixed typography styles once, at class initialization, each derived from
 * DefaultConfig2.defaults with the size, font style, font, tracking and line height that
 * StyleDefaults holds for one role. The static block assigns the fourteen public styles after
 * defaultStyle, reusing four locals for each role, then derives fifteen more from the alt values
 * without storing them. Every call passes 0L second, null eighth and the same int constant last,
 * so styles differ only in what StyleDefaults supplies.
 */
package unnamed;

public abstract class TextStyles {
    /**
     * Set by its field initializer, which runs before the static block because static initializers
     * run in textual order. derive takes font style before font and tracking before line height;
     * size and line height are both long, so swapping them still compiles but builds a wrong
     * style.
     */
    public static final TypeStyle defaultStyle = TypeStyle.derive(DefaultConfig2.defaults,
            0L,
            StyleDefaults.defaultSize,
            StyleDefaults.defaultFontStyle,
            StyleDefaults.defaultFont,
            StyleDefaults.defaultTracking,
            StyleDefaults.defaultLineHeight,
            null,
            16645977);
    /**
     * These fields are blank finals, so the compiler requires the static block to assign each
     * exactly once.
     */
    public static final TypeStyle titleStyle;
    public static final TypeStyle bodyStyle;
    public static final TypeStyle labelStyle;
    public static final TypeStyle captionStyle;
    public static final TypeStyle buttonStyle;
    public static final TypeStyle overlineStyle;
    public static final TypeStyle subtitleStyle;
    public static final TypeStyle headlineStyle;
    public static final TypeStyle displayStyle;
    public static final TypeStyle tinyStyle;
    public static final TypeStyle largeStyle;
    public static final TypeStyle smallStyle;
    public static final TypeStyle mediumStyle;
    public static final TypeStyle bigStyle;

    static {
        // The four locals carry one role's values at a time; tracking bypasses them and is read
        // straight from StyleDefaults.
        TypeStyle base = DefaultConfig2.defaults;
        FontValue font = StyleDefaults.titleFont;
        FontStyleValue fontStyle = StyleDefaults.titleFontStyle;
        long size = StyleDefaults.titleSize;
        long lineHeight = StyleDefaults.titleLineHeight;

        // No earlier style is passed in, so title, like every role after it, depends only on
        // DefaultConfig2 and StyleDefaults.
        titleStyle = TypeStyle.derive(base, 0L,
                size, fontStyle, font, StyleDefaults.titleTracking, lineHeight, null, 16645977);
        // Base is re-read before every role, so each style starts from the value
        // DefaultConfig2.defaults has at that moment.
        base = DefaultConfig2.defaults;
        font = StyleDefaults.bodyFont;
        fontStyle = StyleDefaults.bodyFontStyle;
        size = StyleDefaults.bodySize;
        lineHeight = StyleDefaults.bodyLineHeight;

        // If any derive call here throws, TextStyles fails to initialize and later uses of the
        // class fail with NoClassDefFoundError, so one bad StyleDefaults value breaks every style.
        bodyStyle = TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.bodyTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.labelFont;
        fontStyle = StyleDefaults.labelFontStyle;
        size = StyleDefaults.labelSize;
        lineHeight = StyleDefaults.labelLineHeight;

        // To change how labels look, change the label values in StyleDefaults; this block holds no
        // literals of its own besides the shared arguments.
        labelStyle = TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.labelTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.captionFont;
        fontStyle = StyleDefaults.captionFontStyle;
        size = StyleDefaults.captionSize;
        lineHeight = StyleDefaults.captionLineHeight;

        // Each block only reads StyleDefaults and writes its own field, so no style takes its
        // inputs from another.
        captionStyle = TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.captionTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.buttonFont;
        fontStyle = StyleDefaults.buttonFontStyle;
        size = StyleDefaults.buttonSize;
        lineHeight = StyleDefaults.buttonLineHeight;

        // A new role follows the same pattern: set the four locals from its StyleDefaults values,
        // then assign a new blank final from derive.
        buttonStyle = TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.buttonTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.overlineFont;
        fontStyle = StyleDefaults.overlineFontStyle;
        size = StyleDefaults.overlineSize;
        lineHeight = StyleDefaults.overlineLineHeight;

        overlineStyle = TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.overlineTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.subtitleFont;
        fontStyle = StyleDefaults.subtitleFontStyle;
        size = StyleDefaults.subtitleSize;
        lineHeight = StyleDefaults.subtitleLineHeight;

        subtitleStyle = TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.subtitleTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.headlineFont;
        fontStyle = StyleDefaults.headlineFontStyle;
        size = StyleDefaults.headlineSize;
        lineHeight = StyleDefaults.headlineLineHeight;

        // Headline and display sizes come straight from StyleDefaults, not from scaling another
        // style.
        headlineStyle = TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.headlineTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.displayFont;
        fontStyle = StyleDefaults.displayFontStyle;
        size = StyleDefaults.displaySize;
        lineHeight = StyleDefaults.displayLineHeight;

        displayStyle = TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.displayTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.tinyFont;
        fontStyle = StyleDefaults.tinyFontStyle;
        size = StyleDefaults.tinySize;
        lineHeight = StyleDefaults.tinyLineHeight;

        // Tiny through big form a size-named set beside the role-named styles above, and each
        // still reads its own five StyleDefaults values.
        tinyStyle = TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.tinyTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.largeFont;
        fontStyle = StyleDefaults.largeFontStyle;
        size = StyleDefaults.largeSize;
        lineHeight = StyleDefaults.largeLineHeight;

        largeStyle = TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.largeTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.smallFont;
        fontStyle = StyleDefaults.smallFontStyle;
        size = StyleDefaults.smallSize;
        lineHeight = StyleDefaults.smallLineHeight;

        smallStyle = TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.smallTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.mediumFont;
        fontStyle = StyleDefaults.mediumFontStyle;
        size = StyleDefaults.mediumSize;
        lineHeight = StyleDefaults.mediumLineHeight;

        mediumStyle = TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.mediumTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.bigFont;
        fontStyle = StyleDefaults.bigFontStyle;
        size = StyleDefaults.bigSize;
        lineHeight = StyleDefaults.bigLineHeight;

        // bigStyle is the last stored style; defaultStyle plus these fourteen assignments are the
        // only styles callers can read.
        bigStyle = TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.bigTracking,
                lineHeight,
                null,
                16645977);

        // The remaining styles are built but not kept.
        base = DefaultConfig2.defaults;
        // The alt set mirrors defaultStyle and the fourteen stored roles in the same order, one
        // call each.
        font = StyleDefaults.altDefaultFont;
        fontStyle = StyleDefaults.altDefaultFontStyle;
        size = StyleDefaults.altDefaultSize;
        lineHeight = StyleDefaults.altDefaultLineHeight;

        // The returned style is discarded, but the call still runs during class initialization, so
        // a failing alt value breaks TextStyles just as a stored one does.
        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altDefaultTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altTitleFont;
        fontStyle = StyleDefaults.altTitleFontStyle;
        size = StyleDefaults.altTitleSize;
        lineHeight = StyleDefaults.altTitleLineHeight;

        // Storing an alt style means adding a blank final field and assigning this call's result
        // to it.
        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altTitleTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altBodyFont;
        fontStyle = StyleDefaults.altBodyFontStyle;
        size = StyleDefaults.altBodySize;
        lineHeight = StyleDefaults.altBodyLineHeight;

        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altBodyTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altLabelFont;
        fontStyle = StyleDefaults.altLabelFontStyle;
        size = StyleDefaults.altLabelSize;
        lineHeight = StyleDefaults.altLabelLineHeight;

        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altLabelTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altCaptionFont;
        fontStyle = StyleDefaults.altCaptionFontStyle;
        size = StyleDefaults.altCaptionSize;
        lineHeight = StyleDefaults.altCaptionLineHeight;

        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altCaptionTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altButtonFont;
        fontStyle = StyleDefaults.altButtonFontStyle;
        size = StyleDefaults.altButtonSize;
        lineHeight = StyleDefaults.altButtonLineHeight;

        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altButtonTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altOverlineFont;
        fontStyle = StyleDefaults.altOverlineFontStyle;
        size = StyleDefaults.altOverlineSize;
        lineHeight = StyleDefaults.altOverlineLineHeight;

        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altOverlineTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altSubtitleFont;
        fontStyle = StyleDefaults.altSubtitleFontStyle;
        size = StyleDefaults.altSubtitleSize;
        lineHeight = StyleDefaults.altSubtitleLineHeight;

        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altSubtitleTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altHeadlineFont;
        fontStyle = StyleDefaults.altHeadlineFontStyle;
        size = StyleDefaults.altHeadlineSize;
        lineHeight = StyleDefaults.altHeadlineLineHeight;

        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altHeadlineTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altDisplayFont;
        fontStyle = StyleDefaults.altDisplayFontStyle;
        size = StyleDefaults.altDisplaySize;
        lineHeight = StyleDefaults.altDisplayLineHeight;

        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altDisplayTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altTinyFont;
        fontStyle = StyleDefaults.altTinyFontStyle;
        size = StyleDefaults.altTinySize;
        lineHeight = StyleDefaults.altTinyLineHeight;

        // The size-named alt values start here, altTiny through altBig, matching the stored tiny
        // through big styles.
        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altTinyTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altLargeFont;
        fontStyle = StyleDefaults.altLargeFontStyle;
        size = StyleDefaults.altLargeSize;
        lineHeight = StyleDefaults.altLargeLineHeight;

        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altLargeTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altSmallFont;
        fontStyle = StyleDefaults.altSmallFontStyle;
        size = StyleDefaults.altSmallSize;
        lineHeight = StyleDefaults.altSmallLineHeight;

        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altSmallTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altMediumFont;
        fontStyle = StyleDefaults.altMediumFontStyle;
        size = StyleDefaults.altMediumSize;
        lineHeight = StyleDefaults.altMediumLineHeight;

        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altMediumTracking,
                lineHeight,
                null,
                16645977);
        base = DefaultConfig2.defaults;
        font = StyleDefaults.altBigFont;
        fontStyle = StyleDefaults.altBigFontStyle;
        size = StyleDefaults.altBigSize;
        lineHeight = StyleDefaults.altBigLineHeight;

        // Last derive in the block; class initialization of TextStyles completes only after it
        // returns.
        TypeStyle.derive(base,
                0L,
                size,
                fontStyle,
                font,
                StyleDefaults.altBigTracking,
                lineHeight,
                null,
                16645977);
    }
}
