/*
 * Metric subclass with one mutable long count, which starts at zero.
 */
package unnamed;

public final class Counter extends Metric {
    public long count;
}
