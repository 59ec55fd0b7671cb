/*
 * Shared singleton encoder whose encode always throws the exception that Encoders.unsupported
 * builds for the value, so nothing is ever encoded and the context is ignored.
 */
package unnamed;

/**
 * Encoder that rejects every value passed to it.
 */
public final class RejectingHandler implements ValueEncoder {
    public static final RejectingHandler INSTANCE = new RejectingHandler();

    static {
        Class<TypeMarker> markerClass = TypeMarker.class;
        Class<TypeMarker> markerClass2 = TypeMarker.class;
        Descriptors.build(Descriptors.attach(TypeMarker.class, Descriptors.indexed(3, Descriptors.attach(markerClass2, Descriptors.indexed(2, Descriptors.attach(markerClass, new Tag(1)))))));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw Encoders.unsupported(value);
    }
}
