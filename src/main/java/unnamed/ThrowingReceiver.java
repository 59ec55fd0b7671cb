/*
 * Singleton BiConsumerCallback whose accept throws the exception ExceptionFactory builds from its
 * first argument. Loading the class also builds a nested SchemaBuilder field description and
 * discards the result.
 */
package unnamed;

public final class ThrowingReceiver implements BiConsumerCallback {
    public static final ThrowingReceiver INSTANCE;

    static {
        final ThrowingReceiver throwingReceiver = new ThrowingReceiver();
        INSTANCE = throwingReceiver;
        SchemaBuilder.build(SchemaBuilder.field(MessageType.class, SchemaBuilder.tag(3, SchemaBuilder.field(MessageType.class, SchemaBuilder.tag(2, SchemaBuilder.field(MessageType.class, new ReflectionMapper(1)))))));
    }

    @Override // unnamed.BiConsumerCallback
    public final void accept(final Object obj, final Object obj2) {
        // Never returns normally; the second argument is ignored.
        throw ExceptionFactory.create(obj);
    }
}
