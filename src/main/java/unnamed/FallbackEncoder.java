/*
 * An encoder that writes nothing: every encode call throws the error built from the object.
 * Loading the class registers MessageType with a ReflectionMapper.
 */
package unnamed;

public final class FallbackEncoder implements BiConsumerCallback {
    public static final FallbackEncoder INSTANCE = new FallbackEncoder();

    static {
        SchemaBuilder.register(SchemaBuilder.entry(MessageType.class, new ReflectionMapper(1)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw ExceptionFactory.encodeError(obj);
    }
}
