/*
 * Abstract raw comparator; toInverted wraps it in an InvertedComparator.
 */
package unnamed;

import java.util.Comparator;

public abstract class ComparatorBase implements Comparator {
    public ComparatorBase() {}

    public ComparatorBase toInverted() {
        return new InvertedComparator(this);
    }

    /**
     * The int argument is ignored.
     */
    public ComparatorBase(int i) {}
}
