package unnamed;

/** Theme attributes that views read by index. */
public final class StyleableAttrs {
    /** TabButton: pressed drawable, selected drawable and text colour, unselected drawable and text colour. */
    public static final int[] TAB_BUTTON = {
            android.R.attr.selectableItemBackground,
            android.R.attr.colorControlHighlight,
            android.R.attr.textColorPrimary,
            android.R.attr.colorBackground,
            android.R.attr.textColorSecondary};
}
