/*
 * Callback whose handle always throws the exception ExceptionFactory builds from its first
 * argument. Loading the class creates the shared instance and builds a MessageType schema nested
 * through three forClass levels, with depths 3 and 2.
 */
package unnamed;

public final class ThrowingHandler implements BiConsumerCallback {
    public static final ThrowingHandler INSTANCE;

    @Override
    public final void handle(Object field, Object exception) {
        throw ExceptionFactory.create(field);
    }

    static {
        INSTANCE = new ThrowingHandler();
        final Class classFieldType = MessageType.class;
        SchemaBuilder
                .build(SchemaBuilder
                        .forClass(classFieldType, SchemaBuilder.withDepth(3,
                                SchemaBuilder.forClass(classFieldType,
                                        SchemaBuilder.withDepth(2, SchemaBuilder.forClass(classFieldType,
                                                new ReflectionMapper(1)))))));
    }
}
