/*
 * Holds a message with a timestamp, two strings, a duration and a weight, and records which fields
 * were set in one presence bit mask. Setters set the field's bit and store the value. Clear
 * methods drop the bit and restore the default. The has methods test the bit. One default instance
 * is created and registered with the base class at class load. dynamicMethod hands back new
 * instances, builders, that default and a parser when asked by number.
 */
package unnamed;

import java.util.Objects;

public final class ConfigMessage extends GeneratedMessageBase {
    private static final ConfigMessage DEFAULT_INSTANCE;
    /**
     * Presence mask: bit 1 is timestamp, 2 is name, 4 is label, 8 is duration and 32 is weight.
     */
    private int bitField0;
    private long timestamp;
    private long duration;
    private float factor;
    private double weight;
    private String name = "";
    private String label = "";

    static {
        ConfigMessage configMessage = new ConfigMessage();
        DEFAULT_INSTANCE = configMessage;
        // Registers the shared default with the base class under ConfigMessage.class.
        GeneratedMessageBase.registerDefaultInstance(ConfigMessage.class, configMessage);
    }

    public static ConfigMessageBuilder newBuilder() {
        return (ConfigMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final boolean hasWeight() {
        return (this.bitField0 & 32) != 0;
    }

    public final double getWeight() {
        return this.weight;
    }

    public final void setTimestamp(long timestamp) {
        this.bitField0 |= 1;
        this.timestamp = timestamp;
    }

    public final void setName(String str) {
        // Only name rejects null here; setLabel stores whatever it is given.
        Objects.requireNonNull(str);
        this.bitField0 |= 2;
        this.name = str;
    }

    public final void setLabel(String str) {
        this.bitField0 |= 4;
        this.label = str;
    }

    public final void clearLabel() {
        // -5 is ~4, so only the label bit is cleared, and the value goes back to the default
        // instance's label.
        this.bitField0 &= -5;
        this.label = DEFAULT_INSTANCE.label;
    }

    public final void setDuration(long duration) {
        this.bitField0 |= 8;
        this.duration = duration;
    }

    public final void clearDuration() {
        // -9 is ~8, which clears just the duration bit before the value is zeroed.
        this.bitField0 &= -9;
        this.duration = 0L;
    }

    public final void setWeight(double weight) {
        this.bitField0 |= 32;
        this.weight = weight;
    }

    public final void clearWeight() {
        // -33 is ~32, the weight bit.
        this.bitField0 &= -33;
        this.weight = 0.0d;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // The requested number is shifted down by one. So 3 asks for message info, 4 for a new
        // instance, 5 for a builder, 6 for the default and 7 for the parser. Any other number
        // yields null.
        switch (method - 1) {
            case 2:
                Object[] objArr = {"", "", "", "", "", "", ""};
                ConfigMessage configMessage = DEFAULT_INSTANCE;
                return new MessageInfoData(configMessage, "", objArr);
            case 3:
                return new ConfigMessage();
            case 4:
                return new ConfigMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                return GeneratedMessageBase.parserFor(ConfigMessage.class);
            default:
                return null;
        }
    }

    public final boolean hasTimestamp() {
        return (this.bitField0 & 1) != 0;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean hasLabel() {
        return (this.bitField0 & 4) != 0;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean hasDuration() {
        return (this.bitField0 & 8) != 0;
    }

    public final long getDuration() {
        return this.duration;
    }
}
