/*
 * Shared consumer whose accept never returns normally: it throws what CommonUtils.throwableFor
 * gives for the first argument and ignores the second. Loading the class also runs a
 * SchemaBuilder.build call.
 */
package unnamed;

public final class ThrowingBiConsumer implements PairConsumer {

    public static final ThrowingBiConsumer INSTANCE = new ThrowingBiConsumer();

    static {
        SchemaBuilder.build(SchemaBuilder.withType(MessageType.class, SchemaBuilder.withField(4, SchemaBuilder.withType(MessageType.class, SchemaBuilder.withField(3, SchemaBuilder.withType(MessageType.class, SchemaBuilder.withField(2, SchemaBuilder.withType(MessageType.class, new ReflectionMapper(1)))))))));
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        throw CommonUtils.throwableFor(obj);
    }
}
