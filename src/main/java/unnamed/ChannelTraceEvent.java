/*
 * Immutable value holding one trace entry: a description, a severity, a nanosecond timestamp and a
 * subchannel reference, with equality, hashing and a labelled string form built over those fields.
 */
package unnamed;

import java.util.Objects;

public final class ChannelTraceEvent {
    public final String description;
    public final TraceSeverity severity;
    public final long timestampNanos;
    public final ChannelRef subchannelRef;

    public ChannelTraceEvent(String description, TraceSeverity severity, long timestampNanos, ChannelRef subchannelRef) {
        this.description = description;
        this.severity = severity;
        this.timestampNanos = timestampNanos;
        this.subchannelRef = subchannelRef;
    }

    @Override
    public final boolean equals(Object obj) {
        // The description may be null on either side, the severity must be non-null on this
        // object, and the subchannel is matched by reference rather than by equals.
        if (!(obj instanceof ChannelTraceEvent)) {
            return false;
        } else {
            ChannelTraceEvent that = (ChannelTraceEvent)obj;
            return Objects.equals(this.description, that.description) && this.severity.equals(that.severity) && this.timestampNanos == that.timestampNanos && this.subchannelRef == that.subchannelRef;
        }
    }

    @Override
    public final int hashCode() {
        // A null slot sits between the timestamp and the subchannel; identical subchannel
        // references hash alike, so the hash stays consistent with equals.
        return Objects.hash(this.description, this.severity, this.timestampNanos, (Object)null, this.subchannelRef);
    }

    @Override
    public final String toString() {
        // Fields print in declaration order, with a channelRef entry that is always shown as null.
        FieldPrinter toStringHelper = ObjectPrinters.of(this);
        toStringHelper.addValue(this.description, "description");
        toStringHelper.addValue(this.severity, "severity");
        toStringHelper.addNumber("timestampNanos", this.timestampNanos);
        toStringHelper.addValue((Object)null, "channelRef");
        toStringHelper.addValue(this.subchannelRef, "subchannelRef");
        return toStringHelper.toString();
    }
}
