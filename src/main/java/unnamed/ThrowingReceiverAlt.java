/*
 * Singleton BiConsumerCallback that throws an ExceptionFactory exception built from its first
 * argument. Loading the class also builds the same nested SchemaBuilder description as its
 * counterpart.
 */
package unnamed;

public final class ThrowingReceiverAlt implements BiConsumerCallback {
    public static final ThrowingReceiverAlt INSTANCE;

    static {
        final ThrowingReceiverAlt throwingReceiverAlt = new ThrowingReceiverAlt();
        INSTANCE = throwingReceiverAlt;
        SchemaBuilder.build(SchemaBuilder.field(MessageType.class, SchemaBuilder.tag(3, SchemaBuilder.field(MessageType.class, SchemaBuilder.tag(2, SchemaBuilder.field(MessageType.class, new ReflectionMapper(1)))))));
    }

    @Override // unnamed.BiConsumerCallback
    public final void accept(final Object obj, final Object obj2) {
        // Always throws; the second argument is unused.
        throw ExceptionFactory.create(obj);
    }
}
