/*
 * Builds one shared default text styling when the class loads, by copying the base default styling
 * with a primary style option.
 */
package unnamed;

public abstract class DefaultConfig2 {

    public static final TextStyling defaultStyle;

    static {
        StyleOption option = new StyleOption(StyleOptionMode.PRIMARY, 0, 0);
        TextStyling base = TextStyling.DEFAULT;
        defaultStyle = TextStyling.copy(base, 0L, 0L, null, null, 0L, 0L, option, 15204351);
    }
}
