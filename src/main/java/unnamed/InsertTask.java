/*
 * When called, inserts a stored item into the ItemHost that owns a FlowHolder, right after a
 * stored index, and returns null.
 */
package unnamed;

public final class InsertTask implements TaskAction {

    public final FlowHolder target;
    public final ItemEntry item;
    public final int index;

    public InsertTask(FlowHolder target, ItemEntry item, int index) {
        this.target = target;
        this.item = item;
        this.index = index;
    }

    @Override
    public final Object call() {
        ItemHost host = (ItemHost) target.owner;
        // For example, an index of 3 inserts at position 4; target.owner must be an ItemHost or
        // the cast throws.
        host.insertItem(item, index + 1, false);
        return null;
    }
}
