/*
 * Holds chart entries keyed by integer index; addEntry builds each from a speed and the default
 * easing, then stores it.
 */
package unnamed;

public final class ChartEntryStore {
    public short delayMs = 300;
    public final IntKeyedMap entries;

    public ChartEntryStore() {
        super();
        IntKeyedMap emptyEntries = EmptyMaps.EMPTY_MAP;
        entries = new IntKeyedMap();
    }

    public final ChartEntry addEntry(final Float speed, final int index) {
        final ChartEntry result = new ChartEntry(speed, Easings.DEFAULT);
        this.entries.put(index, result);
        return result;
    }
}
