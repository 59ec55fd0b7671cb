/*
 * Singleton callback whose handle ignores its second argument and always throws the error
 * ExceptionFactory builds from its first. Loading the class also registers a ReflectionMapper
 * entry for MessageType.
 */
package unnamed;

public final class ThrowingHandler2 implements BiConsumerCallback {
    public static final ThrowingHandler2 INSTANCE;

    static {
        INSTANCE = new ThrowingHandler2();
        SchemaBuilder.register(SchemaBuilder.entry(MessageType.class, new ReflectionMapper(1)));
    }

    @Override
    public final void handle(Object object0, Object object1) {
        throw ExceptionFactory.createError(object0);
    }
}
