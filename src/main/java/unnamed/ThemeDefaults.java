/*
 * Holds one shared ThemeStyle built once at class load from ThemeResources.BASE.
 */
package unnamed;

public final class ThemeDefaults {
    public static final ThemeStyle DEFAULT_STYLE;

    static {
        ThemeAttributes attributes = ThemeResources.BASE;
        DEFAULT_STYLE = new ThemeStyle(attributes, 86);
    }
}
