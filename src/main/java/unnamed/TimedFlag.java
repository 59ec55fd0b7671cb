/*
 * Immutable FlagEvent carrying a delay in milliseconds and an enabled flag.
 */
package unnamed;

public final class TimedFlag extends FlagEvent {
    public final long delayMillis;
    public final boolean enabled;

    public TimedFlag(long delayMillis, boolean enabled) {
        this.delayMillis = delayMillis;
        this.enabled = enabled;
    }
}
