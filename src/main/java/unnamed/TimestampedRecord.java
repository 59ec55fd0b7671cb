/*
 * Protobuf-lite message with a registered default instance; the runtime calls dynamicMethod with a
 * numeric code to get schema info, new instances, builders, the default instance or a parser.
 */
package unnamed;

public final class TimestampedRecord extends LiteMessage {
    /**
     * Created before the static block registers it, so lookups by class find this instance.
     */
    private static final TimestampedRecord DEFAULT_INSTANCE = new TimestampedRecord();
    private int zzb;
    private long zze;
    private String zzd = "";

    static {
        LiteMessage.registerDefaultInstance(TimestampedRecord.class, DEFAULT_INSTANCE);
    }

    // method codes: 3 message info, 4 new instance, 5 builder, 6 default instance, 7 parser
    @Override
    public final Object dynamicMethod(int method) {
        // Codes are one-based: method 3 gives ordinal 2 and returns the message layout.
        int ordinal = method - 1;
        if (ordinal != 2) {
            if (ordinal != 3) {
                if (ordinal != 4) {
                    if (ordinal != 5) {
                        if (ordinal != 6) {
                            // Any other code yields null.
                            return null;
                        }
                        return LiteMessage.newParser(TimestampedRecord.class);
                    }
                    return TimestampedRecord.DEFAULT_INSTANCE;
                }
                return new TimestampedRecord$Builder(TimestampedRecord.DEFAULT_INSTANCE);
            }
            return new TimestampedRecord();
        }
        Object[] objects = {"", "", ""};
        TimestampedRecord defaultInstance = TimestampedRecord.DEFAULT_INSTANCE;
        return new MessageLayout(defaultInstance, "", objects);
    }
}
