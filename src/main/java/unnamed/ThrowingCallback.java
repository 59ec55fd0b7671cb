/*
 * Provides one shared callback whose accept always throws the exception ExceptionFactory builds
 * from its first argument, ignoring the second.
 */
package unnamed;

public final class ThrowingCallback implements BiConsumerCallback
{
    public static final ThrowingCallback INSTANCE=new ThrowingCallback();
    @Override
    public final void accept(Object object, Object argument) {
        throw ExceptionFactory.forValue(object);
    }
    static {Class<MessageType> typeClass=MessageType.class;
        typeClass=MessageType.class;
        typeClass=MessageType.class;
    // Registers a MessageType schema when the class loads, nesting tags 4, 3 and 2 around
    // ReflectionMapper(1).
    SchemaBuilder.register(SchemaBuilder.withType(MessageType.class,SchemaBuilder.withTag(4,SchemaBuilder.withType(typeClass,
                    SchemaBuilder.withTag(3,SchemaBuilder.withType(typeClass,SchemaBuilder.withTag(2,
            SchemaBuilder.withType(typeClass,new ReflectionMapper(1)))))))));
}
}
