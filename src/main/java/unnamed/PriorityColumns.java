package unnamed;

/**
 * The columns of the priorities table as the provider returns them: the priority value (0 none,
 * 1 low ... 5 high) as _id, its label and its color.
 */
public final class PriorityColumns {

    private PriorityColumns() {
    }

    public static final String[] PROJECTION = new String[] {"_id", "item_text", "color"};
}
