/*
 * Holds one ScrollPosition, fixed at construction, in a final field.
 */
package unnamed;

public final class StateHolder {
    public final ScrollPosition state;

    public StateHolder(ScrollPosition state, int i) {
        this.state = state;
    }
}
