/*
 * Singleton callback. Its static initializer registers with SchemaBuilder a message schema for
 * MessageType nested three levels deep under tags 3 and 2. accept always throws the error built by
 * SchemaErrors.unsupported.
 */
package unnamed;

public final class ValueSetterImpl implements BiConsumerCallback {
    public static final ValueSetterImpl INSTANCE = new ValueSetterImpl();

    static {
        Class<MessageType> type = MessageType.class;
        Class<MessageType> type2 = MessageType.class;
        SchemaBuilder.register(SchemaBuilder.message(MessageType.class, SchemaBuilder.tag(3,
                SchemaBuilder.message(type2, SchemaBuilder.tag(2,
                        SchemaBuilder.message(type, new ReflectionMapper(1)))))));
    }

    @Override
    public final void accept(Object obj, Object value) {
        throw SchemaErrors.unsupported(obj);
    }
}
