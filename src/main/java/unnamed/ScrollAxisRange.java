/*
 * Holds two suppliers for a scroll position and its maximum; toString calls both for current
 * values and always prints reverseScrolling as false.
 */
package unnamed;

public final class ScrollAxisRange {
    public final Task2 value;
    public final Task2 maxValue;

    public ScrollAxisRange(Task2 value, Task2 maxValue) {
        this.value = value;
        this.maxValue = maxValue;
    }

    @Override
    public final String toString() {
        return "ScrollAxisRange(value=" + ((Number) this.value.invoke()).floatValue() + ", maxValue=" + ((Number) this.maxValue.invoke()).floatValue() + ", reverseScrolling=false)";
    }
}
