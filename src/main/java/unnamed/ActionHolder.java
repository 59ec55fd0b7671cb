/*
 * Abstract base that keeps one Function2 in a final public field for its subclasses.
 */
package unnamed;

public abstract class ActionHolder {
    public final Function2 action;

    public ActionHolder(Function2 action) {
        this.action = action;
    }
}
